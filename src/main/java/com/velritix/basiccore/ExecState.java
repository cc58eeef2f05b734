/*
 * Keeps the run-time state for loops and jumps: a stack of FOR frames (loop variable, jump target,
 * step, limit), a stack of jump frames (position and depth), and an array of value slots addressed
 * from 1000 upward. A state built with a parent shares the parent's slot array, so writes through
 * either are seen by both, while each state gets its own two stacks. stepFor advances the top FOR
 * frame and either returns its target or pops the frame. clear drops all three structures, after
 * which slot reads return null and slot writes are ignored.
 */
package com.velritix.basiccore;


import java.util.Stack;

/**
 * FOR/NEXT ループと JUMP の実行状態、および変数スロットを保持します。
 */
public final class ExecState {

	private ForFrame currentFrame;
	private Stack<ForFrame> forStack;
	private Stack<JumpFrame> jumpStack;
	private ArrayValue currentVar;
	private BasicValue slots[] = null;
	private int slotCount;

	final class JumpFrame {
		int position;
		int depth;
	}
	
	final class ForFrame {
		ArrayValue variable;
		int target;
		double step;
		double limit;
	}

	ExecState(ExecState parent, int slotNum) {
		slotCount = slotNum;
		// Only a root state allocates slots; an allocation failure is reported through
		// Run.setError rather than thrown.
		try {
			if (null == parent) {
				slots = new BasicValue[slotCount];
			} else {
				slots = parent.slots;
			}
			forStack = new Stack<ForFrame>();
			jumpStack = new Stack<JumpFrame>();
		} catch (java.lang.OutOfMemoryError e) {
			Run.setError(R.string.ERR_OUTOFMEMORY);
		}
	}

	public final void clear() {
		slots = null;
		forStack = null;
		jumpStack = null;
	}

	// slot indexes start at 1000
	public final BasicValue getSlot(int index) {
		if (null == slots) {
			return null;
		}
		// Valid indexes run from 1000 to slotCount+999. With slotCount 4, index 1003 maps to
		// element 3 and index 1004 returns null.
		if (index < 1000
				|| index >= (slotCount + 1000)) {
			return null;
		}
		try {
			return slots[index - 1000];
		} catch (Exception e) {
			return null;
		}
	}

	public final void setSlot(int index, BasicValue value) {
		if (index < 1000
				|| index >= (slotCount + 1000)) {
			return;
		}
		try {
			if (null != slots) {
				slots[index - 1000] = value;
			}
		} catch (Exception e) {
			return;
		}
	}

	public final boolean pushJump(int pos, int depth) {
		try {
			JumpFrame j = new JumpFrame();
			j.position = pos;
			j.depth = depth;
			jumpStack.push(j);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public final boolean isJumpEmpty() {
		return jumpStack.size() <= 0;
	}

	public final void popJump() {
		if (jumpStack.size() <= 0)
			return;
		jumpStack.pop();
	}

	/**
	 * @return JUMPPOS
	 */
	public final int peekJumpPosition() {
		if (jumpStack.size() <= 0) {
			// -4 marks an empty stack, the same code stepFor uses.
			return -4;
		}
		JumpFrame n = jumpStack.peek();
		return n.position;
	}

	/**
	 * @return JUMPDEPTH
	 */
	public final int peekJumpDepth() {
		if (jumpStack.size() <= 0) {
			return -4;
		}
		JumpFrame n = jumpStack.peek();
		return n.depth;
	}

	public final boolean isTopTarget(BasicValue variable) {
		if (isForEmpty()) {
			return false;
		}
		ForFrame f = forStack.peek();
		// Compares by reference the value held by the top loop variable with the given value.
		return variable == f.variable.value;
	}

	public final boolean pushFor(ArrayValue variable, int target, double step,
			double limit) {
		try {
			ForFrame f = new ForFrame();
			f.variable = variable;
			f.target = target;
			f.step = step;
			f.limit = limit;
			forStack.push(f);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public final void popFor() {
		// Callers must check isForEmpty first, since Stack.pop throws on an empty stack.
		forStack.pop();
	}

	public final boolean isForEmpty() {
		return forStack.size() <= 0;
	}
	
	/**
	 * @return 次のJUMPポイント; <0 エラー（-2 ループ終わり - 4 空）
	 */
	public final int stepFor() {
		if (isForEmpty()) {
			return -4;  // empty
		}
		currentFrame = forStack.peek();
		currentVar = currentFrame.variable;
		// The sum is rounded by Run.roundValue before being stored, and the limit tests below read
		// the stored value. With step 1 and limit 3, a value of 2 becomes 3 and the target is
		// returned; a value of 3 becomes 4, the frame is popped and -2 is returned.
		currentVar.setCurrentDouble(Run.roundValue(currentVar.getDouble() + currentFrame.step));
		// now check limit
		if (currentFrame.step < 0 && currentVar.getDouble() < currentFrame.limit) {
			// loop terminated, pop ourselves
			popFor();
			return -2;
		}
		if (currentFrame.step > 0 && currentVar.getDouble() > currentFrame.limit) {
			// loop terminated, pop ourselves
			popFor();
			return -2;
		}
		// otherwise, stepFor is returning our target
		return currentFrame.target;
	}
}
