/*
 * Lists the token kinds and lexical states of the script parser, together with a display image for
 * each token kind.
 */
package com.elrorio.ant;

public interface ParserConstants {

    /**
     * Token kinds double as indexes into TOKEN_IMAGES; for example STRING_LITERAL, 42, shows as
     * "<STRING_LITERAL>".
     */
    int EOF                   = 0;
    int SINGLE_LINE_COMMENT   = 9;
    int NEWLINE               = 10;
    int BLOCK_COMMENT         = 11;
    int STRING_LITERAL        = 42;
    int INTEGER_LITERAL       = 43;
    int BOOL_LITERAL          = 44;
    int DELETE                = 45;
    int IDENTIFIER            = 46;
    int LETTER                = 47;
    int DIGIT                 = 48;


    /**
     * Lexical state numbers form a range separate from the token kinds.
     */
    int DEFAULT_STATE         = 0;
    int WHITESPACE            = 1;
    int STATE_2               = 2;
    int STATE_3               = 3;

    /**
     * 49 entries cover kinds 0 to 48; a kind with an empty entry, such as NEWLINE at 10, has no
     * printable image here.
     */
    String[] TOKEN_IMAGES = {
        "<EOF>", "\" \"", "", "", "", 
        "", "\"//\"", "<token of kind 7>", "", "<SINGLE_LINE_COMMENT>", 
        "", "", "<token of kind 12>", "\"wait\"", "\"promptmask\"", 
        "\"prompt\"", "\"set\"", "", "\"}\"", "\"exec\"", 
        "\"lmove\"", "\"lcopy\"", "\"append\"", "\"cmd\"", "\"msg\"", 
        "", "", "\"connect\"", "\"disconnect\"", "\"deldir\"", 
        "\"ldel\"", "\"ldeldir\"", "\"get\"", "\"getdir\"", "\"mget\"", 
        "\"put\"", "\"putdir\"", "\"mput\"", "\"mode\"", "\"lrename\"", 
        "\"rename\"", "\"dir\"", "<STRING_LITERAL>", "<INTEGER_LITERAL>", "<BOOL_LITERAL>", 
        "\"del\"", "<IDENTIFIER>", "<LETTER>", "<DIGIT>",
    };

}
