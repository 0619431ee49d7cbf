/*
 * Assigns each kind of script command a fixed integer code, running without gaps from PARSE at 0
 * to DIR_LISTING at 32, and pairs the codes with display names through KIND_NAMES. Because the
 * codes are consecutive and start at zero, a code can be used directly as an index into
 * KIND_NAMES.
 */
package com.elrorio.ant;

public interface CommandKinds {

    /**
     * Interface fields are implicitly public, static and final, so the explicit modifiers change
     * nothing; each one is a compile-time constant that javac inlines into callers, so changing a
     * value means recompiling them.
     */
    static final int PARSE               = 0;

    static final int COMMAND             = 1;

    static final int WAIT                = 2;

    static final int PROMPT_MASK         = 3;

    static final int PROMPT              = 4;

    static final int SET_STRING_VARIABLE = 5;

    static final int SET_INT_VARIABLE    = 6;

    static final int SET_BOOLEAN_VARIABLE= 7;

    static final int SET_DYNAMIC_VARIABLE= 8;

    static final int EXEC_LOCAL          = 9;

    static final int MOVE_LOCAL_FILE     = 10;

    static final int COPY_LOCAL_FILE     = 11;

    static final int APPEND              = 12;

    static final int CMD                 = 13;

    static final int MSG                 = 14;

    static final int CHANGE_DIRECTORY    = 15;

    static final int CHANGE_LOCAL_DIRECTORY  = 16;

    static final int CONNECT             = 17;

    static final int DISCONNECT          = 18;

    static final int DELETE_FILE         = 19;

    static final int DELETE_DIRECTORY    = 20;

    static final int DELETE_LOCAL        = 21;

    static final int DELETE_LOCAL_DIRECTORY  = 22;

    static final int DOWNLOAD            = 23;

    static final int DOWNLOAD_DIR        = 24;

    static final int MULTI_DOWNLOAD      = 25;

    static final int UPLOAD              = 26;

    static final int UPLOAD_DIR          = 27;

    static final int MULTI_UPLOAD        = 28;

    static final int MODE                = 29;

    static final int LOCAL_RENAME        = 30;

    static final int RENAME              = 31;

    static final int DIR_LISTING         = 32;

    /**
     * Holds 33 names in the same order as the codes above, so KIND_NAMES[DOWNLOAD] (index 23) is
     * "Download"; adding or reordering a code must move its name to match. DELETE_FILE at 19
     * displays as "Delete".
     */
    static final String[] KIND_NAMES = {
        "Parse",
        "Command",
        "Wait",
        "PromptMask",
        "Prompt",
        "SetStringVariable",
        "SetIntVariable",
        "SetBooleanVariable",
        "SetDynamicVariable",
        "ExecLocal",
        "MoveLocalFile",
        "CopyLocalFile",
        "Append",
        "Cmd",
        "Msg",
        "ChangeDirectory",
        "ChangeLocalDirectory",
        "Connect",
        "Disconnect",
        "Delete",
        "DeleteDirectory",
        "DeleteLocal",
        "DeleteLocalDirectory",
        "Download",
        "DownloadDir",
        "MultiDownload",
        "Upload",
        "UploadDir",
        "MultiUpload",
        "Mode",
        "LocalRename",
        "Rename",
        "DirListing"  
    };

}
