/*
 * Receiver that TemplateRegistry.sendTemplates fills with an array of its templates.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.AccountTemplate;

public interface TemplateListHolder {
	void setTemplates(AccountTemplate[] accountTemplateArray);
}
