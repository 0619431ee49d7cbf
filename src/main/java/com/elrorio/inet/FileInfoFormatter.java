package com.elrorio.inet;

import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

import java.util.Date;

/**
 * File info format based on file facts
 * <p/>
 */
public final class FileInfoFormatter implements FileInfoFormat {
  /** facts converter */
  private static final FactsCodec converter = new FactsCodec();


  public String format(FileInfo file) {
	final FileFacts facts = new FileFacts(file.getName());
	facts.setLength(new Long(file.getLength()));
	facts.setModified(new Date(file.getModificationTime()));

	if ((file.getType() == 'd') && file.getName().equals(".")) facts.setType(FactType.CURRENT_DIRECTORY);
	else facts.setType((file.getType() == 'd') ? FactType.DIRECTORY : FactType.FILE);

	final FilePermissions flags = new FilePermissions();

	if (file.getType() == 'd') {
	  flags.setCreate(file.isWritable());
	  flags.setEnter(file.isReadable());
	  flags.setMakeDirectory(file.isWritable());
	  flags.setRemoveDirectory(file.isWritable());
	  flags.setList(file.isReadable());
	  flags.setUpload(file.isWritable());
	} else {
	  flags.setDelete(file.isWritable());
	  flags.setRetrieve(file.isReadable());
	  flags.setStore(file.isWritable());
	}
	flags.setModifyTime(file.isWritable());

	facts.setPermissions(flags);

	return converter.format3(facts);
  }

  public FileInfo parse(String line) {
	final FileFacts facts = converter.parse4(line);

	final FileInfo info = new FileInfo();

	if (facts.getName() != null) info.setName(facts.getName());
	if (facts.getLength() != null) info.setLength(facts.getLength().longValue());
	if (facts.getModified() != null) info.setModificationTime(facts.getModified().getTime());
	if (facts.getType() != null) info.setType((facts.getType() == FactType.DIRECTORY) ? 'd' : '-');

	if (facts.getPermissions() != null) {
	  final FilePermissions flags = facts.getPermissions();

	  info.setReadable(flags.canEnter() || flags.canList() || flags.canRetrieve());
	  info.setWritable(flags.canCreate() || flags.canMakeDirectory() || flags.canRemoveDirectory() || flags.canUpload() || flags.canDelete() || flags.canStore());
	}

	return info;
  }
}
