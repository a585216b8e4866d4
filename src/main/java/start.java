import hsplet.Context;
import hsplet.RunnableCode;
import hsplet.function.BasicCommand;
import hsplet.function.BasicFunction;
import hsplet.function.GotoException;
import hsplet.function.GuiCommand;
import hsplet.function.ProgramCommand;
import hsplet.variable.Operand;
import hsplet.variable.Scalar;
import hsplet.variable.Variable;

/**
 * Every program variable is a field, so run and the private helpers share state only through these
 * fields and the Context.
 */
public class start extends RunnableCode {
	private final Context context;
	/**
	 * Table of 32 step sizes that drawPolyline looks up with a 5-bit digit to move the pen.
	 */
	private final Variable codes;
	/**
	 * Holds the 64 alphabet characters in standard base64 order and is read only to build
	 * decodeTable.
	 */
	private final Variable base64Chars;
	/**
	 * Indexed by a byte value, it gives that character's base64 position, so 'A' gives 0, 'a' 26,
	 * '0' 52 and '/' 63; bytes outside the alphabet keep 0.
	 */
	private final Variable decodeTable;
	/**
	 * Receives only the bytes added to the file since the previous load, and is emptied after each
	 * poll.
	 */
	private final Variable dataBuffer;
	/**
	 * Accumulates all the loaded text; each line is one drawing record, and D and C rewrite lines
	 * in place to mark them.
	 */
	private final Variable noteBuffer;
	/**
	 * Count of file bytes consumed so far, used as the offset for the next load.
	 */
	private final Variable lastSize;
	/**
	 * Second-of-month value at which step next checks the file; the initial 0 makes the first step
	 * poll at once.
	 */
	private final Variable nextTime;
	/**
	 * Retry delay in seconds; it grows from 1 to 10 while the file stays the same and is reset to
	 * 1 when the file grows.
	 */
	private final Variable counter;
	private final Variable flag;
	private final Variable outBuffer;
	/**
	 * First note line the drawing pass handles; zero means a full redraw, which clears the window
	 * first.
	 */
	private final Variable noteIndex;
	private final Variable lastTime;
	private final Variable changeCount;
	/**
	 * The note line currently being decoded.
	 */
	private final Variable textBuffer;
	/**
	 * 24-bit value from record bytes 1-4; it is used as the colour, and by D as the number of the
	 * line to mark.
	 */
	private final Variable rgb;
	private final Variable colorB;
	/**
	 * x0, y0, x1 and y1 are 12-bit coordinates (0 to 4095) from bytes 6-13; drawPolyline reuses x1
	 * and y1 as its running pen position.
	 */
	private final Variable x0;
	private final Variable y0;
	private final Variable x1;
	private final Variable y1;
	/**
	 * The record's first character, which selects the command in run.
	 */
	private final Variable command;
	private final Variable dirty;
	/**
	 * Point list with x and y interleaved: x at even slots, y at the following odd slot.
	 */
	private final Variable points;
	/**
	 * Cursor shared by drawPolyline and renderText; digits are read at index+8, so the starting
	 * value 2 addresses byte 10.
	 */
	private final Variable index;
	private final Variable sample;
	private final Variable sample2;
	private final Scalar zero;
	private final Scalar zeroDouble;
	private final Scalar empty;
	private final Scalar thirtyTwo;
	private final Scalar one;
	private final Scalar two;
	private final Scalar three;
	private final Scalar four;
	private final Scalar five;
	private final Scalar six;
	private final Scalar seven;
	private final Scalar eight;
	private final Scalar nine;
	private final Scalar ten;
	private final Scalar twelve;
	private final Scalar fourteen;
	private final Scalar sixteen;
	private final Scalar eighteen;
	private final Scalar twenty;
	private final Scalar twentyTwo;
	private final Scalar twentyFour;
	private final Scalar twentySeven;
	private final Scalar thirty;
	private final Scalar thirtyFive;
	private final Scalar forty;
	private final Scalar fortyFive;
	private final Scalar fifty;
	private final Scalar sixty;
	private final Scalar seventy;
	private final Scalar eighty;
	private final Scalar hundred;
	private final Scalar oneFifty;
	private final Scalar twoHundred;
	private final Scalar threeHundred;
	private final Scalar fourHundred;
	private final Scalar sixtyFour;
	private final Scalar upperA;
	private final Scalar upperB;
	private final Scalar upperC;
	private final Scalar upperD;
	private final Scalar upperE;
	private final Scalar upperF;
	private final Scalar upperG;
	private final Scalar upperH;
	private final Scalar upperI;
	private final Scalar upperJ;
	private final Scalar upperK;
	private final Scalar upperL;
	private final Scalar upperM;
	private final Scalar upperN;
	private final Scalar upperO;
	private final Scalar upperP;
	private final Scalar upperQ;
	private final Scalar upperR;
	private final Scalar upperS;
	private final Scalar upperT;
	private final Scalar upperU;
	private final Scalar upperV;
	private final Scalar upperW;
	private final Scalar upperX;
	private final Scalar upperY;
	private final Scalar upperZ;
	private final Scalar lowerA;
	private final Scalar lowerB;
	private final Scalar lowerC;
	private final Scalar lowerD;
	private final Scalar lowerE;
	private final Scalar lowerF;
	private final Scalar lowerG;
	private final Scalar lowerH;
	private final Scalar lowerI;
	private final Scalar lowerJ;
	private final Scalar lowerK;
	private final Scalar lowerL;
	private final Scalar lowerM;
	private final Scalar lowerN;
	private final Scalar lowerO;
	private final Scalar lowerP;
	private final Scalar lowerQ;
	private final Scalar lowerR;
	private final Scalar lowerS;
	private final Scalar lowerT;
	private final Scalar lowerU;
	private final Scalar lowerV;
	private final Scalar fortyEight;
	private final Scalar lowerW;
	private final Scalar lowerX;
	private final Scalar lowerY;
	private final Scalar lowerZ;
	private final Scalar digit0;
	private final Scalar digit1;
	private final Scalar digit2;
	private final Scalar digit3;
	private final Scalar digit4;
	private final Scalar digit5;
	private final Scalar digit6;
	private final Scalar digit7;
	private final Scalar digit8;
	private final Scalar digit9;
	private final Scalar plus;
	private final Scalar slash;
	private final Scalar decodeSize;
	private final Scalar bufferSize;
	private final Scalar secondsPerDay;
	private final Scalar secondsPerHour;
	private final Scalar fileName;
	private final Scalar titleText;
	private final Scalar dash;
	private final Scalar fiveHundredTwelve;
	private final Scalar oneThousandTwentyFour;
	private final Scalar kbSuffix;
	private final Scalar ninety;
	private final Scalar eleven;
	private final Scalar thirteen;
	private final Scalar ninetyNine;

	/**
	 * Runs from label i. Labels 0, 4 and 8 return at once, 9 ends and 10 stops the program, and 1
	 * enters the polling loop. Labels 2, 3 and 5 to 7 resume the drawing routine at a set state,
	 * and any other value initialises and then polls. Since the polling loop never ends, the
	 * method returns only through those return statements.
	 */
	public final Operand run(int i) {
		final Context context = this.context;
		while (true) {
			try {
				dispatch: {
					// state chooses where the drawing routine resumes: 0 starts a pass over the
					// note lines, 1 moves to the next line and 2 finishes the pass.
					int state = -1;
					switch (i) {
						case 0:
							return null;
						case 1:
							break dispatch;
						case 2:
							state = 0;
							break;
						case 3:
							state = 2;
							break;
						case 4:
							return null;
						case 5:
							state = 1;
							break;
						case 6:
							state = 1;
							break;
						case 7:
							state = 1;
							break;
						case 8:
							return null;
						case 9:
							ProgramCommand.end(context, 0);
						case 10:
							ProgramCommand.stop(context);
							return null;
						default:
							// codes is sized to 32 here, before initTables fills it.
							ProgramCommand.dim(context, this.codes, 0, this.thirtyTwo.toInt(0), 0, 0, 0);
							this.initTables();
							break dispatch;
					}
					while (true) {
						switch (state) {
							case 0: {
								if (this.noteIndex.value.eq(0, this.zero, 0).toInt(0) != 0) {
									GuiCommand.cls(context, 0);
								}
								// Screen updates are held while the pass draws and released in
								// state 2.
								GuiCommand.redraw(context, this.zero, 0, 0, 0, null, 0, null, 0);
								Operand changes = this.changeCount;
								int idx = 0;
								changes.assign(idx++, this.zero, 0);
								BasicCommand.notesel(context, this.noteBuffer, 0);
								// Loops over the lines from noteIndex to the last line: the count
								// is lines minus noteIndex and cnt starts at noteIndex. With 12
								// lines and noteIndex 9, cnt runs 9, 10, 11. With no lines left,
								// the pass goes straight to its finish.
								if (context.startLoop(Scalar.fromValue(BasicFunction.noteinfo(context, this.zero.toInt(0))).sub(0, this.noteIndex.value, 0).toInt(0), this.noteIndex.toInt(0))) {
									break;
								}
								state = 2;
								continue;
							}
							case 1:
								// Entry at labels 5 to 7, and the end of every handled line, come
								// here to advance cnt; when the lines run out the pass finishes.
								if (!context.nextLoop()) {
									state = 2;
									continue;
								}
								break;
							default:
								GuiCommand.redraw(context, this.one, 0, 0, 0, null, 0, null, 0);
								if (this.changeCount.toInt(0) != 0) {
									Operand noteIdx = this.noteIndex;
									int idx = 0;
									noteIdx.assign(idx++, this.zero, 0);
									state = 0;
									continue;
								}
								// Returns from the subroutine entered at label 2.
								return null;
						}
						while (true) {
							BasicCommand.noteget(context, this.textBuffer, 0, context.cnt.toInt(0));
							// Lines whose first byte is above 90 are skipped, including those that
							// D or C have marked.
							if (Scalar.fromValue(BasicFunction.peek(context, this.textBuffer.value, 0, this.zero.toInt(0))).gt(0, this.ninety, 0).toInt(0) != 0) {
								if (!context.nextLoop()) {
									state = 2;
									break;
								}
								continue;
							}
							// readRecord sets the drawing colour before the command runs, so even
							// an unknown letter changes the colour.
							this.readRecord();
							// P: polyline built from the delta digits after byte 9.
							if (this.command.value.eq(0, this.upperP, 0).or(0, this.dirty.value, 0).toInt(0) != 0) {
								this.drawPolyline();
								state = 1;
								break;
							}
							// L: one segment from (x0,y0) to (x1,y1).
							if (this.command.value.eq(0, this.upperL, 0).or(0, this.dirty.value, 0).toInt(0) != 0) {
								Operand dirtyFlag = this.dirty;
								int idx = 0;
								dirtyFlag.assign(idx++, this.zero, 0);
								GuiCommand.pos(context, this.x0, 0, this.y0, 0);
								GuiCommand.line(context, this.x1.toInt(0), this.y1.toInt(0), null, 0, null, 0);
								state = 1;
								break;
							}
							// R: outlines the rectangle with corners (x0,y0) and (x1,y1), drawing
							// four segments that return to the start.
							if (this.command.value.eq(0, this.upperR, 0).or(0, this.dirty.value, 0).toInt(0) != 0) {
								Operand dirtyFlag = this.dirty;
								int idx = 0;
								dirtyFlag.assign(idx++, this.zero, 0);
								GuiCommand.pos(context, this.x0, 0, this.y0, 0);
								GuiCommand.line(context, this.x1.toInt(0), this.y0.toInt(0), null, 0, null, 0);
								GuiCommand.line(context, this.x1.toInt(0), this.y1.toInt(0), null, 0, null, 0);
								GuiCommand.line(context, this.x0.toInt(0), this.y1.toInt(0), null, 0, null, 0);
								GuiCommand.line(context, this.x0.toInt(0), this.y0.toInt(0), null, 0, null, 0);
								state = 1;
								break;
							}
							// E: ellipse fitted to the box from (x0,y0) to (x1,y1).
							if (this.command.value.eq(0, this.upperE, 0).or(0, this.dirty.value, 0).toInt(0) != 0) {
								Operand dirtyFlag = this.dirty;
								int idx = 0;
								dirtyFlag.assign(idx++, this.zero, 0);
								GuiCommand.circle(context, this.x0.toInt(0), this.y0.toInt(0), this.x1, 0, this.y1, 0, this.zero, 0);
								state = 1;
								break;
							}
							// D: marks one line, chosen by the value decoded into rgb.
							if (this.command.value.eq(0, this.upperD, 0).or(0, this.dirty.value, 0).toInt(0) != 0) {
								this.bumpNote();
								state = 1;
								break;
							}
							// C: marks every line before this one.
							if (this.command.value.eq(0, this.upperC, 0).or(0, this.dirty.value, 0).toInt(0) != 0) {
								this.bumpAllNotes();
								state = 1;
								break;
							}
							// T: prints text decoded from the rest of the record at (x0,y0).
							if (this.command.value.eq(0, this.upperT, 0).or(0, this.dirty.value, 0).toInt(0) != 0) {
								this.renderText();
								state = 1;
								break;
							}
							// A line with any other letter draws nothing and moves on to the next
							// line.
							state = 1;
							break;
						}
					}
				}
				// After initialisation, or on entering at label 1, the program polls forever, and
				// only a GotoException leaves this loop.
				while (true) {
					this.step();
				}
			}
			catch (GotoException jump) {
				// Restarts dispatch at the label carried by the jump.
				i = jump.label;
			}
		}
	}

	/**
	 * Fills codes, base64Chars and decodeTable and resets the polling state; it must run before
	 * step or the drawing routine, since both decode through these tables.
	 */
	private void initTables() {
		final Context context = this.context;
		Operand codesOp = this.codes;
		int i = 0;
		// Indices 0 to 10 hold their own value, so small moves are exact; the gaps then widen to
		// 400 at index 31.
		codesOp.assign(i++, this.zero, 0);
		codesOp.assign(i++, this.one, 0);
		codesOp.assign(i++, this.two, 0);
		codesOp.assign(i++, this.three, 0);
		codesOp.assign(i++, this.four, 0);
		codesOp.assign(i++, this.five, 0);
		codesOp.assign(i++, this.six, 0);
		codesOp.assign(i++, this.seven, 0);
		codesOp.assign(i++, this.eight, 0);
		codesOp.assign(i++, this.nine, 0);
		codesOp.assign(i++, this.ten, 0);
		codesOp.assign(i++, this.twelve, 0);
		codesOp.assign(i++, this.fourteen, 0);
		codesOp.assign(i++, this.sixteen, 0);
		codesOp.assign(i++, this.eighteen, 0);
		codesOp.assign(i++, this.twenty, 0);
		codesOp.assign(i++, this.twentyTwo, 0);
		codesOp.assign(i++, this.twentyFour, 0);
		codesOp.assign(i++, this.twentySeven, 0);
		codesOp.assign(i++, this.thirty, 0);
		codesOp.assign(i++, this.thirtyFive, 0);
		codesOp.assign(i++, this.forty, 0);
		codesOp.assign(i++, this.fortyFive, 0);
		codesOp.assign(i++, this.fifty, 0);
		codesOp.assign(i++, this.sixty, 0);
		codesOp.assign(i++, this.seventy, 0);
		codesOp.assign(i++, this.eighty, 0);
		codesOp.assign(i++, this.hundred, 0);
		codesOp.assign(i++, this.oneFifty, 0);
		codesOp.assign(i++, this.twoHundred, 0);
		codesOp.assign(i++, this.threeHundred, 0);
		codesOp.assign(i++, this.fourHundred, 0);
		// 64 strings of two bytes, one character plus its terminator, filled in four runs of 16
		// that start at 0, 16, 32 and 48.
		ProgramCommand.sdim(context, this.base64Chars, 0, this.two, 0, this.sixtyFour.toInt(0), 0, 0, 0);
		Operand base = this.base64Chars;
		int toInt = this.zero.toInt(0);
		base.assign(toInt++, this.upperA, 0);
		base.assign(toInt++, this.upperB, 0);
		base.assign(toInt++, this.upperC, 0);
		base.assign(toInt++, this.upperD, 0);
		base.assign(toInt++, this.upperE, 0);
		base.assign(toInt++, this.upperF, 0);
		base.assign(toInt++, this.upperG, 0);
		base.assign(toInt++, this.upperH, 0);
		base.assign(toInt++, this.upperI, 0);
		base.assign(toInt++, this.upperJ, 0);
		base.assign(toInt++, this.upperK, 0);
		base.assign(toInt++, this.upperL, 0);
		base.assign(toInt++, this.upperM, 0);
		base.assign(toInt++, this.upperN, 0);
		base.assign(toInt++, this.upperO, 0);
		base.assign(toInt++, this.upperP, 0);
		Operand baseB = this.base64Chars;
		int toInt1 = this.sixteen.toInt(0);
		baseB.assign(toInt1++, this.upperQ, 0);
		baseB.assign(toInt1++, this.upperR, 0);
		baseB.assign(toInt1++, this.upperS, 0);
		baseB.assign(toInt1++, this.upperT, 0);
		baseB.assign(toInt1++, this.upperU, 0);
		baseB.assign(toInt1++, this.upperV, 0);
		baseB.assign(toInt1++, this.upperW, 0);
		baseB.assign(toInt1++, this.upperX, 0);
		baseB.assign(toInt1++, this.upperY, 0);
		baseB.assign(toInt1++, this.upperZ, 0);
		baseB.assign(toInt1++, this.lowerA, 0);
		baseB.assign(toInt1++, this.lowerB, 0);
		baseB.assign(toInt1++, this.lowerC, 0);
		baseB.assign(toInt1++, this.lowerD, 0);
		baseB.assign(toInt1++, this.lowerE, 0);
		baseB.assign(toInt1++, this.lowerF, 0);
		Operand baseC = this.base64Chars;
		int toInt2 = this.thirtyTwo.toInt(0);
		baseC.assign(toInt2++, this.lowerG, 0);
		baseC.assign(toInt2++, this.lowerH, 0);
		baseC.assign(toInt2++, this.lowerI, 0);
		baseC.assign(toInt2++, this.lowerJ, 0);
		baseC.assign(toInt2++, this.lowerK, 0);
		baseC.assign(toInt2++, this.lowerL, 0);
		baseC.assign(toInt2++, this.lowerM, 0);
		baseC.assign(toInt2++, this.lowerN, 0);
		baseC.assign(toInt2++, this.lowerO, 0);
		baseC.assign(toInt2++, this.lowerP, 0);
		baseC.assign(toInt2++, this.lowerQ, 0);
		baseC.assign(toInt2++, this.lowerR, 0);
		baseC.assign(toInt2++, this.lowerS, 0);
		baseC.assign(toInt2++, this.lowerT, 0);
		baseC.assign(toInt2++, this.lowerU, 0);
		baseC.assign(toInt2++, this.lowerV, 0);
		Operand baseD = this.base64Chars;
		int toInt3 = this.fortyEight.toInt(0);
		baseD.assign(toInt3++, this.lowerW, 0);
		baseD.assign(toInt3++, this.lowerX, 0);
		baseD.assign(toInt3++, this.lowerY, 0);
		baseD.assign(toInt3++, this.lowerZ, 0);
		baseD.assign(toInt3++, this.digit0, 0);
		baseD.assign(toInt3++, this.digit1, 0);
		baseD.assign(toInt3++, this.digit2, 0);
		baseD.assign(toInt3++, this.digit3, 0);
		baseD.assign(toInt3++, this.digit4, 0);
		baseD.assign(toInt3++, this.digit5, 0);
		baseD.assign(toInt3++, this.digit6, 0);
		baseD.assign(toInt3++, this.digit7, 0);
		baseD.assign(toInt3++, this.digit8, 0);
		baseD.assign(toInt3++, this.digit9, 0);
		baseD.assign(toInt3++, this.plus, 0);
		baseD.assign(toInt3++, this.slash, 0);
		ProgramCommand.dim(context, this.decodeTable, 0, this.decodeSize.toInt(0), 0, 0, 0);
		// Inverts the alphabet: the first byte of the character at each position cnt indexes
		// decodeTable and stores cnt there.
		if (context.startLoop(this.sixtyFour.toInt(0), 0)) {
			do {
				Operand decode = this.decodeTable;
				int toInt4 = BasicFunction.peek(context, this.base64Chars, context.cnt.toInt(0), this.zero.toInt(0));
				decode.assign(toInt4++, context.cnt, 0);
			} while (context.nextLoop());
		}
		ProgramCommand.sdim(context, this.dataBuffer, 0, this.bufferSize, 0, 0, 0, 0, 0);
		ProgramCommand.sdim(context, this.noteBuffer, 0, this.bufferSize, 0, 0, 0, 0, 0);
		Operand lastSizeOp = this.lastSize;
		int i1 = 0;
		lastSizeOp.assign(i1++, this.zero, 0);
		Operand nextTimeOp = this.nextTime;
		int i2 = 0;
		nextTimeOp.assign(i2++, this.zero, 0);
		Operand counterOp = this.counter;
		int i3 = 0;
		counterOp.assign(i3++, this.one, 0);
		Operand flagOp = this.flag;
		int i4 = 0;
		flagOp.assign(i4++, this.empty, 0);
		Operand outOp = this.outBuffer;
		int i5 = 0;
		outOp.assign(i5++, this.empty, 0);
	}

	/**
	 * Checks the file when its timer is due. New bytes are appended to the notes and drawn through
	 * label 2; if there are none, the next check is pushed back. It always ends with a wait, so
	 * each call is one tick of the polling loop.
	 */
	private void step() {
		final Context context = this.context;
		// The time is reduced to seconds within the month: day*86400 + hour*3600 + minute*60 +
		// second. For example, day 2 at 01:00:05 gives 176405. A poll happens only once that value
		// reaches nextTime, or falls below lastTime, as it does when a new month begins.
		if (this.nextTime.value.le(0, BasicFunction.gettime(context, this.three.toInt(0)).mul(0, this.secondsPerDay, 0).add(0, BasicFunction.gettime(context, this.four.toInt(0)).mul(0, this.secondsPerHour, 0), 0).add(0, BasicFunction.gettime(context, this.five.toInt(0)).mul(0, this.sixty, 0), 0).add(0, BasicFunction.gettime(context, this.six.toInt(0)), 0), 0).or(0, BasicFunction.gettime(context, this.three.toInt(0)).mul(0, this.secondsPerDay, 0).add(0, BasicFunction.gettime(context, this.four.toInt(0)).mul(0, this.secondsPerHour, 0), 0).add(0, BasicFunction.gettime(context, this.five.toInt(0)).mul(0, this.sixty, 0), 0).add(0, BasicFunction.gettime(context, this.six.toInt(0)), 0).lt(0, this.lastTime.value, 0), 0).toInt(0) != 0) {
			// exist puts the file size in strsize; a size no larger than lastSize counts as no
			// change.
			BasicCommand.exist(context, this.fileName.toString(0));
			if (context.strsize.gt(0, this.lastSize.value, 0).toInt(0) != 0) {
				// Reads only the bytes beyond lastSize, starting at that offset, so earlier data
				// is not read again.
				BasicCommand.bload(context, this.fileName.toString(0), this.dataBuffer, 0, context.strsize.sub(0, this.lastSize.value, 0), 0, this.lastSize.toInt(0));
				// A zero byte at offset strsize ends the loaded text there, and lastSize then
				// grows by the same strsize, which becomes the next load's offset.
				BasicCommand.poke(context, this.dataBuffer, 0, context.strsize.toInt(0), this.zero, 0);
				Operand nextTimeOp = this.nextTime;
				int i = 0;
				// Growth resets the schedule: the next check comes one second later, and the
				// back-off delay returns to 1.
				nextTimeOp.assign(i++, BasicFunction.gettime(context, this.three.toInt(0)).mul(0, this.secondsPerDay, 0).add(0, BasicFunction.gettime(context, this.four.toInt(0)).mul(0, this.secondsPerHour, 0), 0).add(0, BasicFunction.gettime(context, this.five.toInt(0)).mul(0, this.sixty, 0), 0).add(0, BasicFunction.gettime(context, this.six.toInt(0)), 0).add(0, this.one, 0), 0);
				Operand counterOp = this.counter;
				int i1 = 0;
				counterOp.assign(i1++, this.one, 0);
				Operand sizeOp = this.lastSize.value;
				int i2 = 0;
				sizeOp.assignAdd(i2++, context.strsize, 0);
				BasicCommand.notesel(context, this.noteBuffer, 0);
				Operand noteIdx = this.noteIndex;
				int i3 = 0;
				// The line count is taken before the append, so the drawing pass starts at the
				// first line the new data adds.
				noteIdx.assign(i3++, Scalar.fromValue(BasicFunction.noteinfo(context, this.zero.toInt(0))), 0);
				Operand noteVal = this.noteBuffer.value;
				int i4 = 0;
				noteVal.assignAdd(i4++, this.dataBuffer.value, 0);
				// Runs the drawing routine from label 2 over the lines from noteIndex onward.
				ProgramCommand.gosub(context, Scalar.fromLabel(2).toInt(0));
				GuiCommand.gsel(context, this.zero.toInt(0), 0);
				// The title shows the total loaded size rounded to the nearest KB: 1536 bytes
				// gives (1536+512)/1024 = 2, and 1535 bytes gives 1.
				GuiCommand.title(context, this.titleText.add(0, this.dash, 0).add(0, this.lastSize.value.add(0, this.fiveHundredTwelve, 0).div(0, this.oneThousandTwentyFour, 0), 0).add(0, this.kbSuffix, 0).toString(0));
			} else {
				Operand nextTimeOp = this.nextTime;
				int i = 0;
				// With no growth, the next check waits counter seconds and counter grows by one up
				// to 10, so from a reset the waits go 1, 2, 3 and then stay at 10.
				nextTimeOp.assign(i++, BasicFunction.gettime(context, this.three.toInt(0)).mul(0, this.secondsPerDay, 0).add(0, BasicFunction.gettime(context, this.four.toInt(0)).mul(0, this.secondsPerHour, 0), 0).add(0, BasicFunction.gettime(context, this.five.toInt(0)).mul(0, this.sixty, 0), 0).add(0, BasicFunction.gettime(context, this.six.toInt(0)), 0).add(0, this.counter.value, 0), 0);
				this.counter.value.inc(0);
				if (this.counter.value.gt(0, this.ten, 0).toInt(0) != 0) {
					Operand counterOp = this.counter;
					int i1 = 0;
					counterOp.assign(i1++, this.ten, 0);
				}
			}
			Operand dataOp = this.dataBuffer;
			int i = 0;
			// Emptied so it only ever holds the bytes of one poll.
			dataOp.assign(i++, this.empty, 0);
			Operand lastTimeOp = this.lastTime;
			int i1 = 0;
			lastTimeOp.assign(i1++, BasicFunction.gettime(context, this.three.toInt(0)).mul(0, this.secondsPerDay, 0).add(0, BasicFunction.gettime(context, this.four.toInt(0)).mul(0, this.secondsPerHour, 0), 0).add(0, BasicFunction.gettime(context, this.five.toInt(0)).mul(0, this.sixty, 0), 0).add(0, BasicFunction.gettime(context, this.six.toInt(0)), 0), 0);
		}
		// Runs on every call, whether a poll was due or not, and paces the polling loop.
		ProgramCommand.wait(context, this.ten, 0);
	}

	/**
	 * Decodes the current line in textBuffer into rgb, colorB, the four coordinates and command,
	 * and sets the drawing colour. Every byte offset it reads is fixed, so the record layout
	 * matters and the line length does not.
	 */
	private void readRecord() {
		final Context context = this.context;
		// Record bytes are base64 digits mapped through decodeTable: colour from bytes 1-4, coordinates in pairs from byte 6.
		Operand rgbOp = this.rgb;
		int i = 0;
		// Four 6-bit digits joined from high to low give 24 bits: digits 1, 0, 0, 0 give 1<<18 =
		// 262144.
		rgbOp.assign(i++, this.decodeTable.value.sl(BasicFunction.peek(context, this.textBuffer.value, 0, this.one.toInt(0)), this.eighteen, 0).add(0, this.decodeTable.value.sl(BasicFunction.peek(context, this.textBuffer.value, 0, this.two.toInt(0)), this.twelve, 0), 0).add(0, this.decodeTable.value.sl(BasicFunction.peek(context, this.textBuffer.value, 0, this.three.toInt(0)), this.six, 0), 0).add(0, this.decodeTable.value, BasicFunction.peek(context, this.textBuffer.value, 0, this.four.toInt(0))), 0);
		Operand colorBOp = this.colorB;
		int i1 = 0;
		colorBOp.assign(i1++, this.decodeTable.value, BasicFunction.peek(context, this.textBuffer.value, 0, this.five.toInt(0)));
		Operand x0Op = this.x0;
		int i2 = 0;
		// Each coordinate is two digits with the high digit first: digits 1 and 2 give 64 + 2 =
		// 66.
		x0Op.assign(i2++, this.decodeTable.value.sl(BasicFunction.peek(context, this.textBuffer.value, 0, this.six.toInt(0)), this.six, 0).add(0, this.decodeTable.value, BasicFunction.peek(context, this.textBuffer.value, 0, this.seven.toInt(0))), 0);
		Operand y0Op = this.y0;
		int i3 = 0;
		y0Op.assign(i3++, this.decodeTable.value.sl(BasicFunction.peek(context, this.textBuffer.value, 0, this.eight.toInt(0)), this.six, 0).add(0, this.decodeTable.value, BasicFunction.peek(context, this.textBuffer.value, 0, this.nine.toInt(0))), 0);
		Operand x1Op = this.x1;
		int i4 = 0;
		x1Op.assign(i4++, this.decodeTable.value.sl(BasicFunction.peek(context, this.textBuffer.value, 0, this.ten.toInt(0)), this.six, 0).add(0, this.decodeTable.value, BasicFunction.peek(context, this.textBuffer.value, 0, this.eleven.toInt(0))), 0);
		Operand y1Op = this.y1;
		int i5 = 0;
		y1Op.assign(i5++, this.decodeTable.value.sl(BasicFunction.peek(context, this.textBuffer.value, 0, this.twelve.toInt(0)), this.six, 0).add(0, this.decodeTable.value, BasicFunction.peek(context, this.textBuffer.value, 0, this.thirteen.toInt(0))), 0);
		// The three colour arguments are rgb, rgb>>8 and rgb>>16, so the lowest bits of the value
		// are passed first.
		GuiCommand.color(context, this.rgb.toInt(0), this.rgb.value.sr(0, this.eight, 0).toInt(0), this.rgb.value.sr(0, this.sixteen, 0).toInt(0));
		Operand commandOp = this.command;
		int i6 = 0;
		// The command is the first character as a one-character string, compared against letters
		// in run.
		commandOp.assign(i6++, Scalar.fromValue(BasicFunction.strmid(context, this.textBuffer.value.toByteString(0), this.zero.toInt(0), this.one.toInt(0))), 0);
		if (this.zero.toInt(0) != 0) {
			this.dirty.value.inc(0);
		}
	}

	/**
	 * Handles P. It starts at (x0,y0), applies one signed delta pair for each two digits after
	 * byte 9, stores every point, then draws segments through all of them in order.
	 */
	private void drawPolyline() {
		final Context context = this.context;
		Operand dirtyOp = this.dirty;
		int i = 0;
		dirtyOp.assign(i++, this.zero, 0);
		Operand pointsOp = this.points;
		int i1 = 0;
		pointsOp.assign(i1++, this.x0.value, 0);
		pointsOp.assign(i1++, this.y0.value, 0);
		Operand indexOp = this.index;
		int i2 = 0;
		indexOp.assign(i2++, this.two, 0);
		Operand x1Op = this.x1;
		int i3 = 0;
		// x1 and y1 become the running pen position, so their decoded values are overwritten.
		x1Op.assign(i3++, this.x0.value, 0);
		Operand y1Op = this.y1;
		int i4 = 0;
		y1Op.assign(i4++, this.y0.value, 0);
		// One iteration per digit pair after the 10-byte header: a 14-byte line gives (14-10)>>1 =
		// 2 pairs, read from bytes 10-11 and 12-13.
		if (context.startLoop(Scalar.fromValue(BasicFunction.strlen(context, this.textBuffer.value.toByteString(0))).sub(0, this.ten, 0).sr(0, this.one, 0).toInt(0), 0)) {
			do {
				Operand sampleOp = this.sample;
				int i5 = 0;
				sampleOp.assign(i5++, this.decodeTable.value, BasicFunction.peek(context, this.textBuffer.value, 0, this.index.value.add(0, this.eight, 0).toInt(0)));
				// Digits 0-31 add codes[digit] and 32-63 subtract codes[digit-32]: digit 5 moves
				// +5, digit 33 moves -1 and digit 63 moves -400.
				if (this.sample.value.ge(0, this.thirtyTwo, 0).toInt(0) != 0) {
					Operand value = this.x1.value;
					int i6 = 0;
					value.assignSub(i6++, this.codes.value, this.sample.value.sub(0, this.thirtyTwo, 0).toInt(0));
				} else {
					Operand value = this.x1.value;
					int i6 = 0;
					value.assignAdd(i6++, this.codes.value, this.sample.value.toInt(0));
				}
				Operand sample2Op = this.sample2;
				int i6 = 0;
				sample2Op.assign(i6++, this.decodeTable.value, BasicFunction.peek(context, this.textBuffer.value, 0, this.index.value.add(0, this.nine, 0).toInt(0)));
				if (this.sample2.value.ge(0, this.thirtyTwo, 0).toInt(0) != 0) {
					Operand value = this.y1.value;
					int i7 = 0;
					value.assignSub(i7++, this.codes.value, this.sample2.value.sub(0, this.thirtyTwo, 0).toInt(0));
				} else {
					Operand value = this.y1.value;
					int i7 = 0;
					value.assignAdd(i7++, this.codes.value, this.sample2.value.toInt(0));
				}
				Operand points1 = this.points;
				int toInt = this.index.toInt(0);
				points1.assign(toInt++, this.x1.value, 0);
				Operand points2 = this.points;
				int toInt1 = this.index.value.add(0, this.one, 0).toInt(0);
				points2.assign(toInt1++, this.y1.value, 0);
				Operand indexValue = this.index.value;
				int i7 = 0;
				// index moves by 2, to the next slot pair in points and the next digit pair in the
				// line.
				indexValue.assignAdd(i7++, this.two, 0);
			} while (context.nextLoop());
		}
		// The pen starts at the first stored point, (x0,y0).
		GuiCommand.pos(context, this.points, this.zero.toInt(0), this.points, this.one.toInt(0));
		// After n pairs index is 2+2n, so (index>>1)-1 gives n segments; cnt runs from 1 to n and
		// each segment ends at points[2cnt], points[2cnt+1].
		if (context.startLoop(this.index.value.sr(0, this.one, 0).sub(0, this.one, 0).toInt(0), this.one.toInt(0))) {
			do {
				GuiCommand.line(context, this.points.toInt(context.cnt.sl(0, this.one, 0).toInt(0)), this.points.toInt(context.cnt.sl(0, this.one, 0).add(0, this.one, 0).toInt(0)), null, 0, null, 0);
			} while (context.nextLoop());
		}
	}

	/**
	 * Handles D. It rewrites the current line so it is skipped from now on, then marks line rgb
	 * the same way if that line exists and is unmarked, counting the change so the pass replays.
	 */
	private void bumpNote() {
		final Context context = this.context;
		Operand dirtyOp = this.dirty;
		int i = 0;
		dirtyOp.assign(i++, this.zero, 0);
		// A first byte of 100 is above 90, so a replay does not run this D line again.
		BasicCommand.poke(context, this.textBuffer, 0, this.zero.toInt(0), this.hundred, 0);
		// Mode 1 overwrites note line cnt in place with the edited text.
		BasicCommand.noteadd(context, this.textBuffer.toByteString(0), context.cnt, 0, this.one.toInt(0));
		// Only line numbers below the current line count are acted on; a larger rgb marks nothing.
		if (this.rgb.value.lt(0, Scalar.fromValue(BasicFunction.noteinfo(context, this.zero.toInt(0))), 0).toInt(0) != 0) {
			BasicCommand.noteget(context, this.textBuffer, 0, this.rgb.toInt(0));
			if (Scalar.fromValue(BasicFunction.peek(context, this.textBuffer.value, 0, this.zero.toInt(0))).le(0, this.ninety, 0).toInt(0) != 0) {
				// Adding 32 lifts a first byte of 90 or less above 90, so run skips the line; for
				// example 76 becomes 108.
				BasicCommand.poke(context, this.textBuffer, 0, this.zero.toInt(0), Scalar.fromValue(BasicFunction.peek(context, this.textBuffer.value, 0, this.zero.toInt(0))).add(0, this.thirtyTwo, 0), 0);
				this.changeCount.value.inc(0);
				BasicCommand.noteadd(context, this.textBuffer.toByteString(0), this.rgb, 0, this.one.toInt(0));
			}
		}
	}

	private void bumpAllNotes() {
		final Context context = this.context;
		Operand dirtyOp = this.dirty;
		int i = 0;
		dirtyOp.assign(i++, this.zero, 0);
		BasicCommand.poke(context, this.textBuffer, 0, this.zero.toInt(0), this.ninetyNine, 0);
		BasicCommand.noteadd(context, this.textBuffer.toByteString(0), context.cnt, 0, this.one.toInt(0));
		if (context.startLoop(context.cnt.toInt(0), this.zero.toInt(0))) {
			do {
				BasicCommand.noteget(context, this.textBuffer, 0, context.cnt.toInt(0));
				// Same marking as in bumpNote: only lines whose first byte is 90 or less are
				// changed and counted.
				if (Scalar.fromValue(BasicFunction.peek(context, this.textBuffer.value, 0, this.zero.toInt(0))).le(0, this.ninety, 0).toInt(0) != 0) {
					BasicCommand.poke(context, this.textBuffer, 0, this.zero.toInt(0), Scalar.fromValue(BasicFunction.peek(context, this.textBuffer.value, 0, this.zero.toInt(0))).add(0, this.thirtyTwo, 0), 0);
					this.changeCount.value.inc(0);
					BasicCommand.noteadd(context, this.textBuffer.toByteString(0), context.cnt, 0, this.one.toInt(0));
				}
			} while (context.nextLoop());
		}
	}

	/**
	 * Handles T. It decodes groups of four digits, starting at byte 10, into three bytes each and
	 * prints the result as text at (x0,y0).
	 */
	private void renderText() {
		final Context context = this.context;
		Operand dirtyOp = this.dirty;
		int i = 0;
		dirtyOp.assign(i++, this.zero, 0);
		// Sized for 3 bytes per 4 digits plus a terminator: an 18-byte line has 8 digits, (8*3)>>2
		// = 6 bytes, so the buffer holds 7.
		ProgramCommand.sdim(context, this.outBuffer, 0, Scalar.fromValue(BasicFunction.strlen(context, this.textBuffer.value.toByteString(0))).sub(0, this.ten, 0).mul(0, this.three, 0).sr(0, this.two, 0).add(0, this.one, 0), 0, 0, 0, 0, 0);
		Operand indexOp = this.index;
		int i1 = 0;
		indexOp.assign(i1++, this.two, 0);
		// Only whole groups are decoded: (strlen-10)>>2 of them, and digits left over past a
		// multiple of four are ignored.
		if (context.startLoop(Scalar.fromValue(BasicFunction.strlen(context, this.textBuffer.value.toByteString(0))).sub(0, this.ten, 0).sr(0, this.two, 0).toInt(0), 0)) {
			do {
				Operand sampleOp = this.sample;
				int i2 = 0;
				// The four digits sit at index+8 to index+11, which is bytes 10-13 when index is
				// 2.
				sampleOp.assign(i2++, this.decodeTable.value.sl(BasicFunction.peek(context, this.textBuffer.value, 0, this.index.value.add(0, this.eight, 0).toInt(0)), this.eighteen, 0).add(0, this.decodeTable.value.sl(BasicFunction.peek(context, this.textBuffer.value, 0, this.index.value.add(0, this.nine, 0).toInt(0)), this.twelve, 0), 0).add(0, this.decodeTable.value.sl(BasicFunction.peek(context, this.textBuffer.value, 0, this.index.value.add(0, this.ten, 0).toInt(0)), this.six, 0), 0).add(0, this.decodeTable.value, BasicFunction.peek(context, this.textBuffer.value, 0, this.index.value.add(0, this.eleven, 0).toInt(0))), 0);
				// The 24-bit value is written high byte first at cnt*3, cnt*3+1 and cnt*3+2, each
				// poke storing one byte of the shifted value.
				BasicCommand.poke(context, this.outBuffer, 0, context.cnt.mul(0, this.three, 0).toInt(0), this.sample.value.sr(0, this.sixteen, 0), 0);
				BasicCommand.poke(context, this.outBuffer, 0, context.cnt.mul(0, this.three, 0).add(0, this.one, 0).toInt(0), this.sample.value.sr(0, this.eight, 0), 0);
				BasicCommand.poke(context, this.outBuffer, 0, context.cnt.mul(0, this.three, 0).add(0, this.two, 0).toInt(0), this.sample, 0);
				Operand indexValue = this.index.value;
				int i3 = 0;
				indexValue.assignAdd(i3++, this.four, 0);
			} while (context.nextLoop());
		}
		// A zero byte after the decoded bytes ends the string that mes prints.
		BasicCommand.poke(context, this.outBuffer, 0, Scalar.fromValue(BasicFunction.strlen(context, this.textBuffer.value.toByteString(0))).sub(0, this.ten, 0).mul(0, this.three, 0).sr(0, this.two, 0).toInt(0), this.zero, 0);
		GuiCommand.pos(context, this.x0, 0, this.y0, 0);
		GuiCommand.mes(context, this.outBuffer.toString(0));
	}

	/**
	 * Creates every variable and constant and stores context last; run, step and the helpers all
	 * read the context through this field.
	 */
	public start(final Context context) {
		this.codes = new Variable();
		this.base64Chars = new Variable();
		this.decodeTable = new Variable();
		this.dataBuffer = new Variable();
		this.noteBuffer = new Variable();
		this.lastSize = new Variable();
		this.nextTime = new Variable();
		this.counter = new Variable();
		this.flag = new Variable();
		this.outBuffer = new Variable();
		this.noteIndex = new Variable();
		this.lastTime = new Variable();
		this.changeCount = new Variable();
		this.textBuffer = new Variable();
		this.rgb = new Variable();
		this.colorB = new Variable();
		this.x0 = new Variable();
		this.y0 = new Variable();
		this.x1 = new Variable();
		this.y1 = new Variable();
		this.command = new Variable();
		this.dirty = new Variable();
		this.points = new Variable();
		this.index = new Variable();
		this.sample = new Variable();
		this.sample2 = new Variable();
		this.zero = Scalar.fromValue(0);
		this.zeroDouble = Scalar.fromValue(0.0d);
		this.empty = Scalar.fromValue("");
		this.thirtyTwo = Scalar.fromValue(32);
		this.one = Scalar.fromValue(1);
		this.two = Scalar.fromValue(2);
		this.three = Scalar.fromValue(3);
		this.four = Scalar.fromValue(4);
		this.five = Scalar.fromValue(5);
		this.six = Scalar.fromValue(6);
		this.seven = Scalar.fromValue(7);
		this.eight = Scalar.fromValue(8);
		this.nine = Scalar.fromValue(9);
		this.ten = Scalar.fromValue(10);
		this.twelve = Scalar.fromValue(12);
		this.fourteen = Scalar.fromValue(14);
		this.sixteen = Scalar.fromValue(16);
		this.eighteen = Scalar.fromValue(18);
		this.twenty = Scalar.fromValue(20);
		this.twentyTwo = Scalar.fromValue(22);
		this.twentyFour = Scalar.fromValue(24);
		this.twentySeven = Scalar.fromValue(27);
		this.thirty = Scalar.fromValue(30);
		this.thirtyFive = Scalar.fromValue(35);
		this.forty = Scalar.fromValue(40);
		this.fortyFive = Scalar.fromValue(45);
		this.fifty = Scalar.fromValue(50);
		this.sixty = Scalar.fromValue(60);
		this.seventy = Scalar.fromValue(70);
		this.eighty = Scalar.fromValue(80);
		this.hundred = Scalar.fromValue(100);
		this.oneFifty = Scalar.fromValue(150);
		this.twoHundred = Scalar.fromValue(200);
		this.threeHundred = Scalar.fromValue(300);
		this.fourHundred = Scalar.fromValue(400);
		this.sixtyFour = Scalar.fromValue(64);
		this.upperA = Scalar.fromValue("A");
		this.upperB = Scalar.fromValue("B");
		this.upperC = Scalar.fromValue("C");
		this.upperD = Scalar.fromValue("D");
		this.upperE = Scalar.fromValue("E");
		this.upperF = Scalar.fromValue("F");
		this.upperG = Scalar.fromValue("G");
		this.upperH = Scalar.fromValue("H");
		this.upperI = Scalar.fromValue("I");
		this.upperJ = Scalar.fromValue("J");
		this.upperK = Scalar.fromValue("K");
		this.upperL = Scalar.fromValue("L");
		this.upperM = Scalar.fromValue("M");
		this.upperN = Scalar.fromValue("N");
		this.upperO = Scalar.fromValue("O");
		this.upperP = Scalar.fromValue("P");
		this.upperQ = Scalar.fromValue("Q");
		this.upperR = Scalar.fromValue("R");
		this.upperS = Scalar.fromValue("S");
		this.upperT = Scalar.fromValue("T");
		this.upperU = Scalar.fromValue("U");
		this.upperV = Scalar.fromValue("V");
		this.upperW = Scalar.fromValue("W");
		this.upperX = Scalar.fromValue("X");
		this.upperY = Scalar.fromValue("Y");
		this.upperZ = Scalar.fromValue("Z");
		this.lowerA = Scalar.fromValue("a");
		this.lowerB = Scalar.fromValue("b");
		this.lowerC = Scalar.fromValue("c");
		this.lowerD = Scalar.fromValue("d");
		this.lowerE = Scalar.fromValue("e");
		this.lowerF = Scalar.fromValue("f");
		this.lowerG = Scalar.fromValue("g");
		this.lowerH = Scalar.fromValue("h");
		this.lowerI = Scalar.fromValue("i");
		this.lowerJ = Scalar.fromValue("j");
		this.lowerK = Scalar.fromValue("k");
		this.lowerL = Scalar.fromValue("l");
		this.lowerM = Scalar.fromValue("m");
		this.lowerN = Scalar.fromValue("n");
		this.lowerO = Scalar.fromValue("o");
		this.lowerP = Scalar.fromValue("p");
		this.lowerQ = Scalar.fromValue("q");
		this.lowerR = Scalar.fromValue("r");
		this.lowerS = Scalar.fromValue("s");
		this.lowerT = Scalar.fromValue("t");
		this.lowerU = Scalar.fromValue("u");
		this.lowerV = Scalar.fromValue("v");
		this.fortyEight = Scalar.fromValue(48);
		this.lowerW = Scalar.fromValue("w");
		this.lowerX = Scalar.fromValue("x");
		this.lowerY = Scalar.fromValue("y");
		this.lowerZ = Scalar.fromValue("z");
		this.digit0 = Scalar.fromValue("0");
		this.digit1 = Scalar.fromValue("1");
		this.digit2 = Scalar.fromValue("2");
		this.digit3 = Scalar.fromValue("3");
		this.digit4 = Scalar.fromValue("4");
		this.digit5 = Scalar.fromValue("5");
		this.digit6 = Scalar.fromValue("6");
		this.digit7 = Scalar.fromValue("7");
		this.digit8 = Scalar.fromValue("8");
		this.digit9 = Scalar.fromValue("9");
		this.plus = Scalar.fromValue("+");
		this.slash = Scalar.fromValue("/");
		this.decodeSize = Scalar.fromValue(128);
		this.bufferSize = Scalar.fromValue(262144);
		this.secondsPerDay = Scalar.fromValue(86400);
		this.secondsPerHour = Scalar.fromValue(3600);
		this.fileName = Scalar.fromValue("echa.dat");
		this.titleText = Scalar.fromValue("えちゃlet\u03b27");
		this.dash = Scalar.fromValue(" - ");
		this.fiveHundredTwelve = Scalar.fromValue(512);
		this.oneThousandTwentyFour = Scalar.fromValue(1024);
		this.kbSuffix = Scalar.fromValue(" KB");
		this.ninety = Scalar.fromValue(90);
		this.eleven = Scalar.fromValue(11);
		this.thirteen = Scalar.fromValue(13);
		this.ninetyNine = Scalar.fromValue(99);
		this.context = context;
	}
}
