package com.elrorio.inet;

/**
 * Sequence of items run one after another
 * <p/>
 */
public class SequenceCommand extends DelayedItemSequence {
  /**
   * Creates empty sequence
   */
  public SequenceCommand() {
  }

  /**
   * Creates sequence which is a copy of the specified sequence
   *
   * @param sequence sequence to copy
   */
  public SequenceCommand(SequenceCommand sequence) {
	super(sequence);
  }

  public Object clone() {
	return new SequenceCommand(this);
  }

  protected void execute() throws Exception {
	final int size = items.size();
	for (int i = 0; i < size; i++) {
	  if (i > 0) {
		error = null;
		pause();
	  }
	  runItem((Job)items.get(i));
	  if (error == null) break;
	}
  }
}
