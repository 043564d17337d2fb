/*
 * Holds up to ten watermark text lines and returns them as an ordered list, with the token
 * $VIEWTIME$ replaced by the current local time. Lines count only from line1 onward without a gap,
 * so the first null line ends the list.
 */
package com.obdetor.filesecure.model.api.response;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;

public class WatermarkLines {
	
	private String line1;

	/**
	 * Declared out of order but read last by getWatermarkLines.
	 */
	private String line10;
	
	private String line2;
	
	private String line3;
	
	private String line4;
	
	private String line5;
	
	private String line6;
	
	private String line7;
	
	private String line8;
	
	private String line9;

	public WatermarkLines() {

	}

	private String replaceDateString(String strLine) {
		// The Android DateFormat pattern gives month abbreviation, day and year, then kk as hour
		// of day from 1 to 24 and the minutes; every $VIEWTIME$ in the line is replaced.
		CharSequence strDate = DateFormat.format("MMM dd, yyyy kk:mm",
				new Date());
		return strLine.replace("$VIEWTIME$", strDate);
	}

	public String getLine1() {
		return line1;
	}

	public String getLine10() {
		return line10;
	}

	public String getLine2() {
		return line2;
	}

	public String getLine3() {
		return line3;
	}

	public String getLine4() {
		return line4;
	}

	public String getLine5() {
		return line5;
	}

	public String getLine6() {
		return line6;
	}

	public String getLine7() {
		return line7;
	}

	public String getLine8() {
		return line8;
	}

	public String getLine9() {
		return line9;
	}

	/**
	 * Each level is nested inside the one before, so a null line stops the walk: with line1 and
	 * line2 set, line3 null and line4 set, the list holds only two entries.
	 */
	public ArrayList<String> getWatermarkLines() {
		ArrayList<String> lines = new ArrayList<String>();
		if (line1 != null) {
			if (line1.contains("$VIEWTIME$")) {
				// The replaced text is written back into the field. The time is therefore fixed at
				// the first call, and later calls find no token and keep that time.
				line1 = replaceDateString(line1);
			}
			lines.add(line1);
			if (line2 != null) {
				if (line2.contains("$VIEWTIME$")) {
					line2 = replaceDateString(line2);
				}
				lines.add(line2);
				if (line3 != null) {
					if (line3.contains("$VIEWTIME$")) {
						line3 = replaceDateString(line3);
					}
					lines.add(line3);
					if (line4 != null) {
						if (line4.contains("$VIEWTIME$")) {
							line4 = replaceDateString(line4);
						}
						lines.add(line4);
						if (line5 != null) {
							if (line5.contains("$VIEWTIME$")) {
								line5 = replaceDateString(line5);
							}
							lines.add(line5);
							if (line6 != null) {
								if (line6.contains("$VIEWTIME$")) {
									line6 = replaceDateString(line6);
								}
								lines.add(line6);
								if (line7 != null) {
									if (line7.contains("$VIEWTIME$")) {
										line7 = replaceDateString(line7);
									}
									lines.add(line7);
									if (line8 != null) {
										if (line8.contains("$VIEWTIME$")) {
											line8 = replaceDateString(line8);
										}
										lines.add(line8);
										if (line9 != null) {
											if (line9.contains("$VIEWTIME$")) {
												line9 = replaceDateString(line9);
											}
											lines.add(line9);
											if (line10 != null) {
												if (line10
														.contains("$VIEWTIME$")) {
													line10 = replaceDateString(line10);
												}
												lines.add(line10);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return lines;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public void setLine10(String line10) {
		this.line10 = line10;
	}

	public void setLine2(String line2) {
		this.line2 = line2;
	}

	public void setLine3(String line3) {
		this.line3 = line3;
	}

	public void setLine4(String line4) {
		this.line4 = line4;
	}

	public void setLine5(String line5) {
		this.line5 = line5;
	}

	public void setLine6(String line6) {
		this.line6 = line6;
	}

	public void setLine7(String line7) {
		this.line7 = line7;
	}

	public void setLine8(String line8) {
		this.line8 = line8;
	}

	public void setLine9(String line9) {
		this.line9 = line9;
	}
}
