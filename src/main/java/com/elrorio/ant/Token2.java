package com.elrorio.ant;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The parser of transfer scripts. It reads the script's tokens and builds its syntax tree: a
 * {@link ParseNode} holding a {@link CommandNode} for each command, which holds the command's
 * node.
 * <p>
 * A command is a command word followed by its arguments; texts and paths are string literals
 * in double quotes:
 * <pre>
 * wait SECONDS              prompt NAME "text"        promptmask NAME "text"
 * set NAME "text" | NUMBER | true | false | ${NAME}
 * exec "command"            lmove "from" "to"         lcopy "from" "to"
 * append "file"             cmd "command"             msg "text"
 * cd "dir"                  lcd "dir"                 connect      disconnect
 * del "file"                deldir "dir"              ldel "file"  ldeldir "dir"
 * get "file"                getdir "dir"              mget "pattern"
 * put "file" ["remote"]     putdir "dir" ["remote"]   mput "pattern"
 * mode WORD | "word"        lrename "from" "to"       rename "from" "to"   dir ["filter"]
 * </pre>
 * Comments run from <code>//</code> to the end of the line or from <code>/*</code> to
 * <code>*&#47;</code>.
 */
public class Token2 implements ParserConstants, CommandKinds {

    private static final int VARIABLE_START = 17;

    private static final int VARIABLE_END = 18;

    private static final String[] WORDS = {"wait", "promptmask", "prompt", "set", "exec", "lmove",
            "lcopy", "append", "cmd", "msg", "cd", "lcd", "connect", "disconnect", "del", "deldir",
            "ldel", "ldeldir", "get", "getdir", "mget", "put", "putdir", "mput", "mode", "lrename",
            "rename", "dir"};

    private static final int[] KINDS = {WAIT, PROMPT_MASK, PROMPT, SET_STRING_VARIABLE, EXEC_LOCAL,
            MOVE_LOCAL_FILE, COPY_LOCAL_FILE, APPEND, CMD, MSG, CHANGE_DIRECTORY,
            CHANGE_LOCAL_DIRECTORY, CONNECT, DISCONNECT, DELETE_FILE, DELETE_DIRECTORY,
            DELETE_LOCAL, DELETE_LOCAL_DIRECTORY, DOWNLOAD, DOWNLOAD_DIR, MULTI_DOWNLOAD, UPLOAD,
            UPLOAD_DIR, MULTI_UPLOAD, MODE, LOCAL_RENAME, RENAME, DIR_LISTING};

    private final Reader input;

    private String text;

    private int pos;

    private int line = 1;

    private int column = 1;

    // the last token taken; its next field holds the one looked at
    private Token current;

    public Token2(InputStream stream) {
        input = new InputStreamReader(stream);
    }

    /**
     * Parses the whole script.
     *
     * @return the root of the syntax tree
     * @throws ScriptException if the script breaks the grammar
     * @throws IOException if the script can't be read
     */
    public Node parse() throws ScriptException, IOException {
        StringBuffer buffer = new StringBuffer();
        char[] chunk = new char[4096];
        for (int n; (n = input.read(chunk)) != -1; ) {
            buffer.append(chunk, 0, n);
        }
        text = buffer.toString();
        current = new Token();
        ParseNode root = new ParseNode(this, PARSE);
        while (peek().kind != EOF) {
            root.addChild(command());
        }
        return root;
    }

    private Node command() throws ScriptException {
        Token word = peek();
        int kind = -1;
        for (int i = 0; word.kind == IDENTIFIER && i < WORDS.length; i++) {
            if (WORDS[i].equals(word.image)) {
                kind = KINDS[i];
            }
        }
        if (kind == -1) {
            throw new ScriptException(current, new int[][] {{IDENTIFIER}}, TOKEN_IMAGES);
        }
        current = word;
        Node node;
        switch (kind) {
            case WAIT:
                WaitNode wait = new WaitNode(this, kind);
                wait.setSeconds(Integer.parseInt(take(INTEGER_LITERAL)));
                node = wait;
                break;
            case PROMPT_MASK:
                PromptMaskNode promptMask = new PromptMaskNode(this, kind);
                promptMask.setName(take(IDENTIFIER));
                promptMask.setPrompt(take(STRING_LITERAL));
                node = promptMask;
                break;
            case PROMPT:
                PromptNode prompt = new PromptNode(this, kind);
                prompt.setName(take(IDENTIFIER));
                prompt.setPrompt(take(STRING_LITERAL));
                node = prompt;
                break;
            case SET_STRING_VARIABLE:
                node = set(take(IDENTIFIER));
                break;
            case EXEC_LOCAL:
                PathNode exec = new PathNode(this, kind);
                exec.setText(take(STRING_LITERAL));
                node = exec;
                break;
            case MOVE_LOCAL_FILE:
                SettingNode move = new SettingNode(this, kind);
                move.setKey(take(STRING_LITERAL));
                move.setValue(take(STRING_LITERAL));
                node = move;
                break;
            case COPY_LOCAL_FILE:
                CopyLocalFileNode copy = new CopyLocalFileNode(this, kind);
                copy.setSource(take(STRING_LITERAL));
                copy.setTarget(take(STRING_LITERAL));
                node = copy;
                break;
            case APPEND:
                AppendNode append = new AppendNode(this, kind);
                append.setPath(take(STRING_LITERAL));
                node = append;
                break;
            case CMD:
                CmdNode cmd = new CmdNode(this, kind);
                cmd.setCommand(take(STRING_LITERAL));
                node = cmd;
                break;
            case MSG:
                ValueNode2 msg = new ValueNode2(this, kind);
                msg.setText(take(STRING_LITERAL));
                node = msg;
                break;
            case CHANGE_DIRECTORY:
                ChangeDirectoryNode cd = new ChangeDirectoryNode(this, kind);
                cd.setPath(take(STRING_LITERAL));
                node = cd;
                break;
            case CHANGE_LOCAL_DIRECTORY:
                ChangeLocalDirectoryNode lcd = new ChangeLocalDirectoryNode(this, kind);
                lcd.setPath(take(STRING_LITERAL));
                node = lcd;
                break;
            case CONNECT:
                node = new ConnectNode(this, kind);
                break;
            case DISCONNECT:
                node = new IntNode(this, kind);
                break;
            case DELETE_FILE:
                DeleteNode del = new DeleteNode(this, kind);
                del.setPath(take(STRING_LITERAL));
                node = del;
                break;
            case DELETE_DIRECTORY:
                DeleteDirectoryNode deldir = new DeleteDirectoryNode(this, kind);
                deldir.setPath(take(STRING_LITERAL));
                node = deldir;
                break;
            case DELETE_LOCAL:
                NameNode ldel = new NameNode(this, kind);
                ldel.setValue(take(STRING_LITERAL));
                node = ldel;
                break;
            case DELETE_LOCAL_DIRECTORY:
                TextNode ldeldir = new TextNode(this, kind);
                ldeldir.setValue(take(STRING_LITERAL));
                node = ldeldir;
                break;
            case DOWNLOAD:
                StringNode get = new StringNode(this, kind);
                get.setText(take(STRING_LITERAL));
                node = get;
                break;
            case DOWNLOAD_DIR:
                NameNode2 getdir = new NameNode2(this, kind);
                getdir.setText(take(STRING_LITERAL));
                node = getdir;
                break;
            case MULTI_DOWNLOAD:
                MultiDownloadNode mget = new MultiDownloadNode(this, kind);
                mget.setPattern(take(STRING_LITERAL));
                node = mget;
                break;
            case UPLOAD:
                UploadNode put = new UploadNode(this, kind);
                put.setLocalPath(take(STRING_LITERAL));
                put.setRemotePath(takeOptional());
                node = put;
                break;
            case UPLOAD_DIR:
                UploadDirNode putdir = new UploadDirNode(this, kind);
                putdir.setLocalPath(take(STRING_LITERAL));
                putdir.setRemotePath(takeOptional());
                node = putdir;
                break;
            case MULTI_UPLOAD:
                MultiUploadNode mput = new MultiUploadNode(this, kind);
                mput.setPattern(take(STRING_LITERAL));
                node = mput;
                break;
            case MODE:
                WordNode mode = new WordNode(this, kind);
                mode.setText(take(peek().kind == IDENTIFIER ? IDENTIFIER : STRING_LITERAL));
                node = mode;
                break;
            case LOCAL_RENAME:
                PairNode lrename = new PairNode(this, kind);
                lrename.setKey(take(STRING_LITERAL));
                lrename.setValue(take(STRING_LITERAL));
                node = lrename;
                break;
            case RENAME:
                RenameNode rename = new RenameNode(this, kind);
                rename.setOldName(take(STRING_LITERAL));
                rename.setNewName(take(STRING_LITERAL));
                node = rename;
                break;
            default: // DIR_LISTING
                ValueNode dir = new ValueNode(this, kind);
                dir.setValue(takeOptional());
                node = dir;
                break;
        }
        CommandNode command = new CommandNode(this, COMMAND);
        command.addChild(node);
        return command;
    }

    // set NAME VALUE: the kind of the value's token decides the node
    private Node set(String name) throws ScriptException {
        int kind = peek().kind;
        if (kind == STRING_LITERAL) {
            SetStringVariableNode node = new SetStringVariableNode(this, SET_STRING_VARIABLE);
            node.setName(name);
            node.setValue(take(STRING_LITERAL));
            return node;
        }
        if (kind == INTEGER_LITERAL) {
            SetIntVariableNode node = new SetIntVariableNode(this, SET_INT_VARIABLE);
            node.setName(name);
            node.setValue(take(INTEGER_LITERAL));
            return node;
        }
        if (kind == BOOL_LITERAL) {
            SetBooleanVariableNode node = new SetBooleanVariableNode(this, SET_BOOLEAN_VARIABLE);
            node.setName(name);
            node.setValue(take(BOOL_LITERAL));
            return node;
        }
        if (kind == VARIABLE_START) {
            String start = take(VARIABLE_START);
            String variable = take(IDENTIFIER);
            SetDynamicVariableNode node = new SetDynamicVariableNode(this, SET_DYNAMIC_VARIABLE);
            node.setName(name);
            node.setValue(start + variable + take(VARIABLE_END));
            return node;
        }
        throw new ScriptException(current, new int[][] {{STRING_LITERAL}, {INTEGER_LITERAL},
                {BOOL_LITERAL}, {VARIABLE_START}}, TOKEN_IMAGES);
    }

    private Token peek() {
        if (current.next == null) {
            current.next = nextToken();
        }
        return current.next;
    }

    private String take(int kind) throws ScriptException {
        if (peek().kind != kind) {
            throw new ScriptException(current, new int[][] {{kind}}, TOKEN_IMAGES);
        }
        current = current.next;
        return current.image;
    }

    private String takeOptional() throws ScriptException {
        return peek().kind == STRING_LITERAL ? take(STRING_LITERAL) : null;
    }

    private Token nextToken() {
        skipSpaceAndComments();
        Token token = new Token();
        token.beginLine = line;
        token.beginColumn = column;
        int start = pos;
        if (pos == text.length()) {
            token.kind = EOF;
            token.image = "";
            return token;
        }
        char c = advance();
        if (c == '"') {
            char d = c;
            do {
                if (pos == text.length() || text.charAt(pos) == '\n') {
                    throw new ParseError(pos == text.length(), DEFAULT_STATE, line, column,
                            text.substring(start, pos), d, ParseError.TYPE_NONE);
                }
                d = advance();
                if (d == '\\' && pos < text.length()) {
                    advance();
                }
            } while (d != '"');
            token.kind = STRING_LITERAL;
        } else if (Character.isDigit(c)) {
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                advance();
            }
            token.kind = INTEGER_LITERAL;
        } else if (Character.isLetter(c) || c == '_') {
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos))
                    || text.charAt(pos) == '_')) {
                advance();
            }
            String word = text.substring(start, pos);
            token.kind = word.equals("true") || word.equals("false") ? BOOL_LITERAL : IDENTIFIER;
        } else if (c == '$' && pos < text.length() && text.charAt(pos) == '{') {
            advance();
            token.kind = VARIABLE_START;
        } else if (c == '}') {
            token.kind = VARIABLE_END;
        } else {
            throw new ParseError(false, DEFAULT_STATE, token.beginLine, token.beginColumn, "", c,
                    ParseError.TYPE_NONE);
        }
        token.image = text.substring(start, pos);
        return token;
    }

    private void skipSpaceAndComments() {
        while (pos < text.length()) {
            if (Character.isWhitespace(text.charAt(pos))) {
                advance();
            } else if (text.startsWith("//", pos)) {
                while (pos < text.length() && text.charAt(pos) != '\n') {
                    advance();
                }
            } else if (text.startsWith("/*", pos)) {
                int end = text.indexOf("*/", pos + 2);
                if (end == -1) {
                    throw new ParseError(true, DEFAULT_STATE, line, column,
                            text.substring(pos), text.charAt(text.length() - 1), ParseError.TYPE_NONE);
                }
                while (pos < end + 2) {
                    advance();
                }
            } else {
                return;
            }
        }
    }

    private char advance() {
        char c = text.charAt(pos++);
        if (c == '\n') {
            line++;
            column = 1;
        } else {
            column++;
        }
        return c;
    }
}
