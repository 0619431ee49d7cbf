package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs a program with optional arguments, optionally redirecting its output and error
 * streams to files.
 */
public class RunProcessAction extends AbstractAction {

  private static final String DESCRIPTION = decodeString(toXorChars(""));
  private static final String[] FIELDS = {decodeString(toXorChars("")), decodeString(toXorChars(""))};
  private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(toXorChars("")), true, new FileField()), new PropertyDescriptor(decodeString(toXorChars("")), false), new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()), new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  /**
   * Get the process arguments.
   * @return the process arguments.
   */
  public String getArguments() {
    return arguments;
  }

  /**
   * Set the process arguments.
   * @param arguments the process arguments.
   */
  public void setArguments(String arguments) {
    this.arguments = arguments;
  }

  /**
   * Get the error stream redirection file.
   * @return the error stream redirection file.
   */
  public String getErrorStream() {
    return errorStream;
  }

  /**
   * Set the error stream redirection file.
   * @param errorStream the error stream redirection file.
   */
  public void setErrorStream(String errorStream) {
    this.errorStream = errorStream;
  }

  /**
   * Get the input stream redirection file.
   * @return the input stream redirection file.
   */
  public String getInputStream() {
    return inputStream;
  }

  /**
   * Set the input stream redirection file.
   * @param inputStream the input stream redirection file.
   */
  public void setInputStream(String inputStream) {
    this.inputStream = inputStream;
  }

  /**
   * Get the program to run.
   * @return the program to run.
   */
  public String getProgram() {
    return program;
  }

  /**
   * Set the program to run.
   * @param program the program to run.
   */
  public void setProgram(String program) {
    this.program = program;
  }

  public void execute() throws IOException {
    String command = program;
    if (StringTools.isValidString(arguments)) {
      command = command + " " + arguments;
    }
    Process runningProcess = Runtime.getRuntime().exec(command);
    attachOutputStream(runningProcess);
    attachErrorStream(runningProcess);
    resultMessage = FIELDS[0] + this.program + FIELDS[1];
  }

  private void attachOutputStream(Process process) throws IOException {
    if (!StringTools.isValidString(inputStream)) {
      return;
    }
    FileOutputStream out = new FileOutputStream(new File(inputStream));
    StreamCopier copier = new StreamCopier(process.getInputStream(), out);
    copier.start();
  }

  private void attachErrorStream(Process process) throws IOException {
    if (!StringTools.isValidString(errorStream)) {
      return;
    }
    FileOutputStream err = new FileOutputStream(new File(errorStream));
    StreamCopier copier = new StreamCopier(process.getErrorStream(), err);
    copier.start();
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x3f;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 101;
          break;
        case 1:
          key = 127;
          break;
        case 2:
          key = 43;
          break;
        case 3:
          key = 40;
          break;
        default:
          key = 63;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private String arguments;
  private String errorStream;
  private String inputStream;
  private String program;
}
