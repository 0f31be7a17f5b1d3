/*
 * LIFO stack over a LinkedList whose head is the top. The public top field counts pushes minus
 * pops and starts at -1.
 */
package cn.obbelix.qdk.util;

import java.util.LinkedList;

/**
 * 堆栈数据结构
 **/
public class Stacks {
	private LinkedList items;
	public int top;

	public Stacks() {
		items = new LinkedList();
		top = -1;
	}

	public void push(Object o) {
		top++;
		items.addFirst(o);
	}

	public boolean isStackEmpty() {
		if (items.size() == 0)
			return true;
		return false;
	}

	public Object pop() {
		int size = items.size();
		// On an empty stack, LinkedList.getFirst throws NoSuchElementException, here and in top().
		Object obj = items.getFirst();
		top--;
		items.removeFirst();
		return obj;
	}

	public Object top() {
		int size = items.size();
		return items.getFirst();
	}

}
