package com.velritix.basiccore;

/**
 * One node of a SUB's parameter list: the parameter's type code (1002, 1003, 1004 or 1005) and
 * its slot id, followed by the node of the next parameter.
 */
public final class ChainNode {

	int type;
	int slot;
	ChainNode next;

	/** Fills this node. */
	final void add(int type, int slot) {
		this.type = type;
		this.slot = slot;
	}

	/** Appends an empty node after this one and returns it. */
	final ChainNode addNext() {
		next = new ChainNode();
		return next;
	}

}
