// Stand-in for the JudoScript engine (no registry serves it): only the member that
// com.elrorio.inet.mft.workflow.actions.JudoScriptAction calls. It runs no script: it checks
// that the script file can be read, then fails, so the action reports an error instead of success.
package com.judoscript;

import java.io.File;
import java.io.FileNotFoundException;

public class JudoEngine {

    public void runScript(String scriptPath, String[] args, Object environment) throws Exception {
        File script = new File(scriptPath);
        if (!script.canRead()) {
            throw new FileNotFoundException(scriptPath);
        }
        throw new UnsupportedOperationException("JudoScript is not available: " + scriptPath);
    }
}
