package norrotro;

import java.util.LinkedList;
import java.util.List;

import utils.ConfigData;
import utils.TextEdit;

public class UpdateNroff {

	/**
	 * Line feed (code 10); every line written back out is followed by it, including the last.
	 */
	private static final char LF = 10;
	
	String result;
	private String nroffText;
	private String formattedTextIn;
	
	/**
	 * Shared parse state, overwritten by each getLines/getLineContext call; room for 15000 lines
	 * and, for the TOC, 500 headings.
	 */
	InpLine line[] = new InpLine[15000];
	int lineCount;
	int tocPos = 0;
	int[] tocPage = new int[500];
	int tocCount;
	String[] tocHeadings = new String[500];
	
	private ExternalData rfcLib;
	private ConfigData conf;
	
	/**
	 * formattedTextIn is read only by getTocPage to find page numbers, while nroffText is replaced
	 * by the TOC and reference passes.
	 */
	public UpdateNroff(String inpRawNroff, String inpTxt, ExternalData extData, ConfigData conf) {
		this.formattedTextIn  = inpTxt;
		this.nroffText = inpRawNroff;
		this.rfcLib = extData;
		this.conf = conf;
	}

	/**
	 * Text shorter than 10 characters is returned unchanged, without either pass. An empty result
	 * from getTocNroff means no TOC block was inserted, so the old text is kept for the reference
	 * pass.
	 */
	public String getConvertedTocNroff() {
		if (nroffText == null) return "";
		if (nroffText.length() < 10) return nroffText;
		getLines(nroffText);
		getLineContext();
		String tempNroff = getTocNroff();
		if (tempNroff.length() > 0) {
			nroffText = tempNroff;
		}
		return getConvertedRefNroff();
	}
	
	/**
	 * Re-parses nroffText because getConvertedTocNroff may have just replaced it; the result is
	 * stored back so later calls see it.
	 */
	public String getConvertedRefNroff() {
		getLines(nroffText);
		getLineContext();
		nroffText = getRefNroff();
		return nroffText;
	}

	public int getTocPos() {
		return tocPos;
	}

	/**
	 * Rewrites date fields and returns the whole text joined with LF; unlike the other passes it
	 * does not store the result in nroffText. Only the first 50 lines are searched for header
	 * fields.
	 */
	public String getDateUpdate(String issDate, String expDate) {
		
		getLines(nroffText);
		getLineContext();
		int i, lastRightTl = 0;
		int endLine = 50;
		
		if (lineCount < endLine) {
			endLine = lineCount;
		}
		
		StringBuffer b = new StringBuffer();
		TlParams tp;
		
		// update the RH
		for (i = 0; i < endLine; i++) {
			if (line[i].command
					&& line[i].text.length() > 5
					&& line[i].text.substring(0,6).equalsIgnoreCase(".ds RH")) {
				b.append(".ds RH " + issDate);
				line[i].text = b.toString();
				b.delete(0, b.length());
			}
			
			// update the CF
			if (line[i].command
					&& line[i].text.length() > 13
					&& line[i].text.substring(0,14).equalsIgnoreCase(".ds CF Expires")) {
				b.append(".ds CF Expires " + expDate);
				line[i].text = b.toString();
				b.delete(0, b.length());
			}
			
			// The left part of a complete .tl title starting with "Expires" gets the new expiry
			// date; the middle and right parts are kept.
			if (line[i].command && line[i].cmdType.equalsIgnoreCase("tl")) {
				tp = getTlParams(line[i].text);
				
				// update left label 
				if (tp.complete
						&& tp.p1Len > 6 
						&& tp.p1.substring(0,7).equalsIgnoreCase("Expires")) {
					b.append(".tl 'Expires: " + expDate + "'" + tp.p2 + "'" + tp.p3 + "'");
					line[i].text = b.toString();
					b.delete(0, b.length());
				}
			}
			
			if (line[i].command && line[i].cmdType.equalsIgnoreCase("tl")) {
				tp = getTlParams(line[i].text);
				if (tp.complete
						&& tp.p3Len > 6 ) {
					lastRightTl = i;
				}
			}

		}
		
		if (lastRightTl > 0) {
			tp = getTlParams(line[lastRightTl].text);
			// update right label on the first page
			b.append(".tl '" + tp.p1 + "'" + tp.p2 + "'" + issDate + "'");
			line[lastRightTl].text = b.toString();
			b.delete(0, b.length());
		}
		
		// Now find the Copyright, all the way down in the document
		
		for (i = 0; i < lineCount; i++) {
			if (!line[i].command && !line[i].comment && !line[i].empty) {
				
				String txt = line[i].text;
				// Only plain text lines longer than 50 characters qualify. If one is found,
				// issDate must have at least four characters, because its last four become the
				// year.
				if (txt.length() > 50
						&& txt.substring(0,13).equalsIgnoreCase("Copyright (c)")) {
					// found it
					int textStart = 0;
					for (int j = 16; j + 1 < txt.length(); j++) {
						if (txt.charAt(j) == ' ') {
							textStart = j + 1;
							break;
						}
					}

					b.append("Copyright (c) ");
					String year = issDate.substring(issDate.length()-4);
					b.append(year+" ");
					b.append(txt.substring(textStart));

					line[i].text = b.toString();
					b.delete(0, b.length());
				} 	
			}
		}
		
		
		for (i = 0; i < lineCount ; i++) {
			b.append(line[i].text + LF);
		}
		
		return b.toString();
	}
	
	/**
	 * Splits on LF into line[0..lineCount-1], creating a new InpLine per line. A trailing LF adds
	 * no empty final line: "a\nb" and "a\nb\n" both give lineCount 2.
	 */
	private void getLines(String inpText) {
		lineCount = 0;
		StringBuffer b = new StringBuffer();
		boolean notEOL;
		int charCode;
		
		int i = 0;
		 while ( i < inpText.length()) {
			b.delete(0, b.length());
			line[lineCount] = new InpLine();
			notEOL = true;
			while (notEOL) {
				charCode = inpText.charAt(i);
				switch (charCode) {
				case LF:
					notEOL = false;
					i++;
					break;
				default:
					b.append(inpText.charAt(i));
					i++;
				}
				if (i == inpText.length()) notEOL = false;
			}

			line[lineCount].text = b.toString();
			if (i < inpText.length()) { 
				lineCount++;
			}
		}
		lineCount++;
	}

	/**
	 * Three passes: mark empty lines and lines starting with '.' as commands; for commands, read
	 * the two-letter cmdType and numeric values; for text lines, build normText with escapes
	 * resolved.
	 */
	private void getLineContext() {
		// set up command lines
		int i, len, firstChar;
		for (i = 0; i < lineCount; i++) {
			if (line[i].text.length() == 0) {
				line[i].empty = true;
			} else {
				line[i].empty = false;
				firstChar = line[i].text.charAt(0);
				if (firstChar == 46) {
					line[i].command = true;
				}
			}
		}
		String cmd;
		for (i = 0; i < lineCount; i++) {
			len = line[i].text.length();
			if (line[i].command && len > 2) {
				line[i].cmdType = line[i].text.substring(1, 3);
				cmd = line[i].cmdType;
				firstChar = cmd.charAt(0);
				int secondChar = cmd.charAt(1);
				// Check for regular comments
				if (firstChar == 92 && secondChar == 34 ) {
					line[i].comment = true;
					if (len > 3) {
						line[i].parameter = line[i].text.substring(3, len).trim();
						line[i] = getComCommand(line[i]);
					}
				}
				// Get the indent and the left margin set values
				if (cmd.equalsIgnoreCase("in")) {
					line[i].value = getCommandValue(line[i].text);
				}
				
				if (cmd.equalsIgnoreCase("ce")) {
					line[i].value = getCommandValue(line[i].text);
				}
				
				if (cmd.equalsIgnoreCase("sp")) {
					line[i].value = getCommandValue(line[i].text);
				} 
				
				if (cmd.equalsIgnoreCase("ne")) {
					line[i].value = getCommandValue(line[i].text);
				} 
				
				if (cmd.equalsIgnoreCase("ti")) {
					line[i].value = getCommandValue(line[i].text);
				} 
				
				
			}
		}
		// check for special escape characters, set up normText
		for (i = 0; i < lineCount; i++) {
			// On text lines, \" drops the rest of the line, \% and \& are removed, \' becomes an
			// apostrophe and \0 a space. Any other backslash is copied, and the character after it
			// is handled on its own. For example, "a\&b \" note" becomes "ab " and is trimmed to
			// "ab".
			if (!line[i].command && ! line[i].empty) {
				boolean comm = false;
				String txt = line[i].text;
				len = txt.length();
				StringBuffer b = new StringBuffer();
						for (int j = 0; j < len; j++) {
							if (j < len - 1 && ! comm) {
								firstChar = txt.charAt(j);
								int secondChar = txt.charAt(j + 1);
								switch (firstChar) {
								case 92:
									switch (secondChar) {
									case 34: comm = true; continue;
									case 37:
									case 38:
										// drop the escape sequence
										j++;
										continue;
									case 39:
										j++;
										b.append((char)secondChar);
										continue;
									case 48:
										j++;
										b.append(" ");
										continue;
									default: b.append(txt.charAt(j));
										continue;
									}
								default: 
									b.append(txt.charAt(j));
								}
							} else {
								// The last character has no successor to pair with, so it is
								// copied as is unless a \" comment has started.
								if (j < len && ! comm) b.append(txt.charAt(j));
							}
						}
				line[i].normText = TextEdit.trimRight(b.toString());
			}
		}
	}
	
	
	/**
	 * Splits a .tl title on apostrophes: ".tl 'a'b'c'" gives p1 "a", p2 "b" and p3 "c". complete
	 * is set only when the fourth apostrophe is reached, and inputs of four characters or fewer
	 * return an unfilled TlParams.
	 */
	private TlParams getTlParams (String inpTxt) {
		TlParams tp = new TlParams();
		int i, charCode, separatorCount = 0;
		if (inpTxt.length() > 4) {
			for (i = 0; i < inpTxt.length(); i++) {
				charCode = inpTxt.charAt(i);
				switch (charCode) {
				case 39:
					separatorCount++;
					if (separatorCount == 1 && i + 1 < inpTxt.length()) {
						tp.p1Start = i + 1;
					}
					if (separatorCount == 2) {
						tp.p1Len = i - tp.p1Start;
						tp.p1 = inpTxt.substring(tp.p1Start,tp.p1Start + tp.p1Len);
						if (i + 1 < inpTxt.length()) {
							tp.p2Start = i + 1;
						}
					}
					if (separatorCount == 3) {
						tp.p2Len = i - tp.p2Start;
						tp.p2 = inpTxt.substring(tp.p2Start,tp.p2Start + tp.p2Len);
						if (i + 1 < inpTxt.length()) {
							tp.p3Start = i + 1;
						}
					}
					if (separatorCount == 4) {
						tp.p3Len = i - tp.p3Start;
						tp.p3 = inpTxt.substring(tp.p3Start,tp.p3Start + tp.p3Len);
						tp.complete = true;
					}
					break;
				}
			}
		}
		return tp;
	}
	
	/**
	 * A candidate heading is the first text line after a ".ti 0" command (other commands may come
	 * between). Collection begins at the first candidate whose normText starts with a digit, and
	 * every later candidate is kept whatever its first character. The block opens and closes with
	 * \# TOC and \# ETC comments, which getComCommand recognises, so a later run finds and
	 * replaces this same block.
	 */
	private String getTocData(int tocDepth) {
		int i, count;
		int firstChar;
		String tocData = "";
		boolean ti0 = false;
		boolean firstTitle = false;
		count = 0;
		
		for (i = 0; i < lineCount - 1; i++) {
			if (line[i].cmdType.equalsIgnoreCase("ti")
					&& line[i].value == 0) {
				ti0 = true;
			}
			if (ti0 && ! line[i].command) {
				if (line[i].normText.length() > 0) {
					firstChar = line[i].normText.charAt(0);
					if (firstChar > 47 && firstChar < 58) {
						firstTitle = true;
					}
					if (firstTitle) tocHeadings[count++] = line[i].normText;
				}
				ti0 = false;
			}
		}
		tocCount = count;

		StringBuffer b = new StringBuffer();
		if (tocCount > 0) {
			b.append(".\\\" \\# TOC  -- Beginning of auto updated Table of Contents\n");
			b.append(".in 0\n");
			b.append("Table of Contents\n");
			b.append("\n.nf\n");

			for (i = 0; i < tocCount; i++) {
				// Headings deeper than tocDepth come back empty and are left out.
				String trimmedToc = trimTocIdent(tocHeadings[i],tocDepth);
				if (trimmedToc.length() != 0) {
					b.append(formTocLine(trimmedToc, this.getTocPage(tocHeadings[i]), i));
				}
			}
			b.append(".fi\n.in 3\n\n");
			b.append(".\\\" \\# ETC -- End of auto updated Table of Contents\n");
			tocData = b.toString();
		}
		return tocData;
	}
	
	/**
	 * A line of up to 68 characters gets a space, then ". " pairs, then the page string. For a
	 * 21-character line that is (67-21)/2 = 23 pairs, so the page starts at column 68. Longer
	 * lines are wrapped onto two output lines.
	 */
	private String formTocLine(String inpLine, String page, int index) {
		StringBuffer b = new StringBuffer();
		String space;
		if (inpLine.length() > 68) {
			int brkPoint = 45;
			// Breaks at the last space between indices 67 and 31, or at 45 if none is found; p1
			// excludes that space.
			for (int j = 67; j > 30; j--) {
				if (inpLine.charAt(j) == ' ') {
					brkPoint = j + 1;
					break;
				}
			}
			
			String p1 = inpLine.substring(0, brkPoint - 1);
			String p2 = inpLine.substring(brkPoint);
			String pTrim = inpLine.trim();
 			
			int indent = 0;
			for (int j = 0; j < p1.length(); j++) {
				if (p1.charAt(j) != ' ') {
					indent = j;
					break;
				}
			}
			// The continuation is indented to where the title starts after the section number,
			// plus p1's leading spaces, capped at 45. For "   1.2.  Title…", indent is 3 and the
			// title starts at 6 in the trimmed text, giving 9.
			boolean foundSpace = false;			
			int indent2 = 45;
			for (int j = 0; j < pTrim.length(); j++) {
				if (pTrim.charAt(j) == ' ') foundSpace = true;
				if (foundSpace && pTrim.charAt(j) != ' ') {
					indent2 = indent + j;
					break;
				}
			}
			if (indent2 > 45) indent2 = 45;
			space = "                                                          ";
			p2 = space.substring(0, indent2) + p2.trim();
			
			// Odd lengths make text plus the following space even, so the ". " leaders start on
			// even columns and line up across entries.
			if (p1.length() % 2 == 0) p1 = p1 + " ";
			if (p2.length() % 2 == 0) p2 = p2 + " ";
			
			b.append(p1 + LF);
			b.append(p2 + " ");
			for (int j = 0; j < (67 - p2.length())/2; j++) {
				b.append(". ");
			}
			b.append(this.getTocPage(tocHeadings[index]) + LF);
			
		} else { // line is short
			b.append(inpLine + " ");
			for (int j = 0; j < (67 - inpLine.length())/2; j++) {
				b.append(". ");
			}
			b.append(this.getTocPage(tocHeadings[index]) + LF);
		}
		return b.toString();
		
	}

	/**
	 * Keeps only the digits among the first four characters after the command name and parses them
	 * behind a leading "0". ".in 12" gives 12, ".sp -1" gives 1 because the sign is dropped, and
	 * no digits gives 0. With at most four digits, parseInt cannot overflow.
	 */
	private int getCommandValue(String cmdString) {
		int len;
		int cmdValue = 0;
		String param;
		len = cmdString.length();
		if (len > 3) {
			param = cmdString.substring(3, len).trim();
			StringBuffer b = new StringBuffer();
			b.append("0");
			for (int i = 0; i < param.length(); i++) {
				int charCode = param.charAt(i);
				if (charCode > 47 && charCode < 58) {
					b.append(param.charAt(i));
				}
				if (i > 2) {
					break;
				}
			}
			cmdValue = Integer.parseInt(b.toString());
		}
		return cmdValue;
	}

	/**
	 * A comment parameter starting with \# marks a marker command; its name is cut to three
	 * characters, so "\# TOC  -- Beginning…" gives "TOC" and "\# TD2" gives "TD2". The same
	 * InpLine is changed and returned.
	 */
	private InpLine getComCommand(InpLine iLine) {
		InpLine oLine = iLine;
		String para = oLine.parameter;
		if (para.length() > 3) {
			int firstChar = para.charAt(0);
			int secondChar = para.charAt(1);
			if (firstChar == 92 && secondChar == 35) {
				// Returns the command brackets or true command
				oLine.comCommand = true;
				oLine.parameter = para.substring(2, para.length()).trim();
				if (oLine.parameter.length() > 3) {
					oLine.parameter = oLine.parameter.substring(0, 3).trim();
				}
			}
		}
		return oLine;
	}

	/**
	 * Counts the dotted tiers of the leading section number, with letters A to K treated as
	 * digits: "1.2.3 Foo" has 2 tiers and "1. Intro" has 0. A heading is kept only if its tier
	 * count is below tocDepth. It is then indented by 3 plus 2 spaces per tier and padded to odd
	 * length so its dot leaders align.
	 */
	private String trimTocIdent(String tocLine, int tocDepth) {
		
		String tocOut = "";
		int  charCode, i, tierCount = 0;
		boolean foundDigit = false;
		boolean lookingForNext = false;
		boolean stop = false;
		
		for (i = 0; i < tocLine.length(); i++) {
			charCode = tocLine.charAt(i);
			
			if (charCode > 64 && charCode < 76) {
				charCode = 48;
			}
			switch (charCode) {
			case 46:  // looking for a digit
				if (foundDigit && ! stop) {
					lookingForNext = true;
				}
				foundDigit = false;
				break;
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				foundDigit = true;
				if (lookingForNext && ! stop) {
					tierCount++;
					lookingForNext = false;
				}
				break;
			default:
				if (foundDigit) stop = true;
				foundDigit = false;
				lookingForNext = false;
			}
		}
		StringBuffer b = new StringBuffer();
		if (tierCount < tocDepth) {
			b.append("   ");
			for (i = 0; i < tierCount; i++){
				b.append("  ");
			}
			b.append(tocLine);
			if (b.length()%2 == 0) b.append(" ");
		}
		tocOut = b.toString();
		return tocOut;
	}
	
	/**
	 * Walks the formatted text counting LFs, starting on page 1 with a new page every 56 line
	 * feeds. At the start of each line after the first, it compares the heading
	 * case-insensitively, and the last match decides the page. The result is "." plus the number
	 * right-aligned in three places, so 5 gives ".  5"; with no match it is "  n".
	 */
	private String getTocPage(String tocLine) {
		tocLine = TextEdit.cutToOneLine(tocLine);
		String page = "  n";
		int i, charCode, endLoop, foundPage;
		foundPage = 0;
		int row = 0;
		int pCount = 1;
		boolean newline = false;
		String tstString;
		
		endLoop = formattedTextIn.length() - tocLine.length();
		StringBuffer b = new StringBuffer();
		
		for (i = 0; i < endLoop; i++) {
			charCode = formattedTextIn.charAt(i);
			switch (charCode) {
			case LF:
				row++;
				newline = true;
				if (row == 56) {
					row = 0;
					pCount++;
				}
				break;
			default:
				if (newline) {
					tstString = formattedTextIn.substring(i,i + tocLine.length());
					if (tocLine.equalsIgnoreCase(tstString)) {
						foundPage = pCount;
					}
				}
				newline = false;
			}
		}
		if (foundPage > 0) {
			b.append(".");
			if (foundPage < 100) b.append(" ");
			if (foundPage < 10) b.append(" ");
			b.append(foundPage);
			page = b.toString();
		}
		return page;
	}

	/**
	 * Regenerates the TOC only when the \# TOC marker lies after the last ".ad l" line; TD
	 * followed by a digit 1 to 9 sets the depth, which defaults to 4. If ETC follows TOC, the old
	 * block through ETC is dropped; otherwise only the TOC line is replaced. tocPos is the
	 * character offset of the new block, and an empty return means nothing was inserted.
	 */
	private String getTocNroff() {
		int i;
		int tocStart, tocEnd, docStart;
		int tocDepth;
		tocStart = tocEnd = docStart = 0;
		boolean tocInsert, tocErase;
		tocInsert = tocErase = false;
		tocPos = 0;
		tocDepth = 4;
		for (i = 0; i < lineCount; i++) {
			if (line[i].comCommand && line[i].parameter.equalsIgnoreCase("TOC")) {
				tocStart = i;
			} 
			if (line[i].comCommand && line[i].parameter.equalsIgnoreCase("ETC")) {
				tocEnd = i;
			}
			if (line[i].comCommand && line[i].parameter.length() > 2) {
				String comParameter = line[i].parameter;
				if (comParameter.substring(0, 2).equalsIgnoreCase("TD")) {
					int charCode = comParameter.charAt(2);
					if(charCode > 48 && charCode < 58) {
						tocDepth = charCode - 48;
					}
				}
			}
			if (line[i].text.length() > 4 &&
					line[i].command &&
					line[i].text.substring(0, 5).equalsIgnoreCase(".ad l")) {
				docStart = i;
			}
		}
		
		if (tocStart > docStart && docStart > 0) {
			tocInsert = true;
		}
		
		if (tocInsert && tocEnd > tocStart) {
			tocErase = true;
		}
		
		StringBuffer b = new StringBuffer();
		if (! tocErase) {
			tocEnd = tocStart;
		}
		if (tocInsert) {
			for (i = 0; i < tocStart; i++) {
				b.append(line[i].text + LF);
			}
			tocPos = b.length();
			b.append(getTocData(tocDepth));
			for (i = tocEnd + 1; i < lineCount; i++) {
				b.append(line[i].text + LF);
			}
		}
		
		return b.toString();
	}

	/**
	 * Each REF…ERF pair after the latest ".ad l" becomes a block whose entries are regenerated.
	 * The marker line right after REF, if at least seven characters long, supplies the reference
	 * list from index 7 on. The last ".in" above 7 seen so far sets the label width, default 14,
	 * and a REF not after the previous recorded ERF is skipped.
	 */
	private String getRefNroff() {
		int i;
		int refStart, refEnd, docStart;
		int indent = 14;
		int prevRefEnd = 0;
		refStart = refEnd = docStart = 0;
		boolean refInsert, refErase;
		refInsert = refErase = false;
		String references = "";
		List<RefInstance> refList = new LinkedList<RefInstance>();
		
		for (i = 0; i < lineCount; i++) {
			if (line[i].text.length() > 4 &&
					line[i].command &&
					line[i].text.substring(0, 5).equalsIgnoreCase(".ad l")) {
				docStart = i;
			}
			
			if (line[i].command && line[i].cmdType.equalsIgnoreCase("in") && line[i].value > 7) {
				indent = line[i].value;
			}

			if (line[i].comCommand && line[i].parameter.equalsIgnoreCase("REF")) {
				refStart = i;
				references = "";
			}
			
			if (i == refStart + 1
					&& line[i].comCommand
					&& line[i].text.length() >= 7) {
				references = line[i].text.substring(7).trim();
			}
			
			if (line[i].comCommand && line[i].parameter.equalsIgnoreCase("ERF")) {
				refEnd = i;
				if (refStart > docStart
						&& refStart < refEnd
						&& refStart > prevRefEnd) {
					RefInstance ri = new RefInstance();
					ri.indent = indent;
					ri.refStart = refStart;
					ri.refEnd = refEnd;
					ri.refData = references;
					refList.add(ri);
					prevRefEnd = refEnd;
				}
			}
		}
			
		StringBuilder b = new StringBuilder();
		
		if (refList.size() == 0 ) {
			return nroffText;
		}
		
		// Copies each REF line and its list line (through refStart+1), skips the old entries, and
		// resumes at the ERF line, so the markers survive for the next run.
		int lastRefEnd = 0;
		for (i = 0; i < refList.size(); i++) {
			RefInstance ref = refList.get(i);
			int start = 0;
			if (i > 0) {
				start = refList.get(i-1).refEnd;
			}
			for (int j = start; j < ref.refStart + 2; j++) {
				b.append(line[j].text + LF);
			}
			b.append(buildRefData(ref));
			lastRefEnd = ref.refEnd;
		}
		for (i = lastRefEnd; i < lineCount; i++) {
			b.append(line[i].text + LF);
		}
		return b.toString();
	}
	
	/**
	 * Keys missing from rfcRefMap produce nothing. Each entry is ".ti 3" and then "[name]", padded
	 * to column indent: the label ends at name length + 5, so "RFC2119" with indent 14 gets 2
	 * spaces. The obsoleting note is added only when preference 8 is 1.
	 */
	private String buildRefData(RefInstance ref) {
		StringBuilder b = new StringBuilder();
		ref.splitRefData();
		for (int i = 0; i < ref.refKeys.size(); i++) {
			String searchKey = ref.refKeys.get(i);
			String name = ref.refName.get(i);
			if (rfcLib.rfcRefMap.containsKey(searchKey)) {
				b.append(".ti 3").append(LF);
				b.append("[").append(name).append("]");
				for (int j = name.length() + 5; j < ref.indent; j++) b.append(" ");
				// insert the reference text
				b.append(unwrapRFC(rfcLib.rfcRefMap.get(searchKey)));
				if (rfcLib.rfcObsoleteMap.containsKey(searchKey)
						&& conf.getPreference(8) == 1) {
					b.append(" Obsoleted by ");
					b.append(rfcLib.rfcObsoleteMap.get(searchKey));
					b.append(".");
				}
				b.append(LF).append(LF);
			}

		}
		return b.toString();
	}

	/**
	 * Replaces the space in "RFC " or "BCP " before a digit with nroff's \0 digit-width space, so
	 * "see RFC 2119" becomes "see RFC\02119". i then skips past the lengthened match. The loop
	 * runs only while more than five characters remain from i, so charAt(4) exists.
	 */
	private String unwrapRFC(String inpString) {
		int	i = 0;
		
		while (i < inpString.length() - 5) {
			String str = inpString.substring(i);
			if (!str.startsWith("RFC ") && !str.startsWith("BCP ")) {
				i++;
				continue;
			}
			int digitCode = str.charAt(4);
			if (digitCode >= 48 && digitCode <= 57) {
				inpString = inpString.substring(0, i)
						+ str.substring(0, 3) + "\\0"
						+ str.substring(4);
				i += 5;
			} else {
				i++;
			}
		}
		return inpString;
	}

}
