package com.elrorio.inet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * PromptAnswers answers prompts from a list of filter/answer pairs.
 * For each prompt received, the list is scanned for the first matching filter. If a
 * match is found, the filter's answer is used; if no match is found, a
 * ChainedIOException is thrown.
 */
public class PromptAnswers extends AbstractRequestCommand {
  
  private final List answers; 
  
  public PromptAnswers() {
    answers = new ArrayList();
  }
  
  public PromptAnswers(PromptAnswers that) {
    super(that);
    answers = new ArrayList(that.answers);
  }
  
  public void addAnswer(String filter, String answer) {
    answers.add(new RegexFilter(filter, answer));
  }
  
  public void removeAnswer(String filter) {
    answers.remove(new RegexFilter(filter, ""));
  }
  
  public void clearAnswers() {
    answers.clear();
  }
  
  public Object clone() {
    return new PromptAnswers(this);
  }

  protected Message handleRequest(PromptRequest request) throws IOException {
    TaggedString[] prompts = request.getPrompts();
    List responses = new ArrayList();
    for( int i = 0; i < prompts.length; i++ ) {
      String prompt = prompts[i].getName();
      String response = findAnswer(prompt);
      if( response != null ) responses.add(response);
      else throw new ChainedIOException(strings + prompt);
    }
    return new ResponseMessage((String[]) responses.toArray(new String[responses.size()]));
  }
  
  private String findAnswer(String prompt) {
    for( int i = 0, size = answers.size(); i < size; i++ ) {
      RegexFilter filter = (RegexFilter) answers.get(i);
      if( filter.matches(prompt) ) return filter.getLabel();
    }
    return null;
  }
  private static final String strings = decodeString(decodeChars(
          ""  ));
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 119;
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++)
      chars[i] ^= (i % 5 == 0) ? 127 : (i % 5 == 1) ? 95
          : (i % 5 == 2) ? 37 : (i % 5 == 3) ? 89 : 119;
    return new String(chars).intern();
  }
}
