/*
 * Combines List and Deque with a maximum size and the addLastSafe, removeLastSafe and pollSafe
 * variants.
 */
package com.evletec.v8.im.client.ScrTools;

import java.io.Serializable;
import java.util.Deque;
import java.util.List;

/**
 * 描述: 定义先进先出队列的方法<br>
 */
public interface FIFO<T> extends List<T> ,Deque<T> , Cloneable , Serializable{
	
	public T addLastSafe(T e);
	
	public T removeLastSafe();
	
	public T pollSafe();
	
	public int getMaxSize();
	
	public List<T> setMaxSize(int maxSize);

}
