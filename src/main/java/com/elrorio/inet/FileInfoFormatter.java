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
	facts.setSize(new Long(file.getLength()));
	facts.setModified(new Date(file.getModificationTime()));

	if ((file.getType() == 'd') && file.getName().equals(".")) facts.setType(Tag.BETA);
	else facts.setType((file.getType() == 'd') ? Tag.DELTA : Tag.ALPHA);

	final OptionFlags2 flags = new OptionFlags2();

	if (file.getType() == 'd') {
	  flags.setFlagB(file.isWritable());
	  flags.setFlagD(file.isReadable());
	  flags.setFlagG(file.isWritable());
	  flags.setFlagH(file.isWritable());
	  flags.setFlagF(file.isReadable());
	  flags.setFlagA(file.isWritable());
	} else {
	  flags.setFlagC(file.isWritable());
	  flags.setFlagI(file.isReadable());
	  flags.setFlagJ(file.isWritable());
	}
	flags.setFlagE(file.isWritable());

	facts.setPerm(flags);

	return converter.format3(facts);
  }

  public FileInfo parse(String line) {
	final FileFacts facts = converter.parse4(line);

	final FileInfo info = new FileInfo();

	info.setName(facts.getPathname());
	if (facts.getSize() != null) info.setLength(facts.getSize().longValue());
	if (facts.getModified() != null) info.setModificationTime(facts.getModified().getTime());
	if (facts.getType() != null) info.setType((facts.getType() == Tag.DELTA) ? 'd' : '-');

	if (facts.getPerm() != null) {
	  final OptionFlags2 flags = facts.getPerm();

	  info.setReadable(flags.isFlagD() || flags.isFlagF() || flags.isFlagI());
	  info.setWritable(flags.isFlagB() || flags.isFlagG() || flags.isFlagH() || flags.isFlagA() || flags.isFlagC() || flags.isFlagJ());
	}

	return info;
  }
}
