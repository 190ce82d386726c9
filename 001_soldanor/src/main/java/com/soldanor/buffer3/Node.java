package com.soldanor.buffer3;

/** A link of the circular chain of windows of a {@link ChunkBuffer}. */
final class Node {

	private ByteWindow window;

	private Node prev;

	private Node next;

	Node(ByteWindow window, BufferAccess access) {
		this.window = window;
	}

	static ByteWindow window(Node n) {
		return n.window;
	}

	static void setWindow(Node n, ByteWindow window) {
		n.window = window;
	}

	static Node prev(Node n) {
		return n.prev;
	}

	static void setPrev(Node n, Node prev) {
		n.prev = prev;
	}

	static Node next(Node n) {
		return n.next;
	}

	static void setNext(Node n, Node next) {
		n.next = next;
	}
}
