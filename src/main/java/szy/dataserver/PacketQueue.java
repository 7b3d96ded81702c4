/*
 * Passes packets from the receiving side to ReceiveThread without locks. The queue is an unbounded
 * ConcurrentLinkedQueue, so addPacket never blocks or drops a packet.
 */
package szy.dataserver;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 线程安全的数据包队列
 */
public final class PacketQueue
{
	private final ConcurrentLinkedQueue<Packet> queue = new ConcurrentLinkedQueue<Packet>();

	public final void addPacket(Packet packet)
	{
		// A null packet makes ConcurrentLinkedQueue throw NullPointerException.
		queue.offer(packet);
	}

	public final Packet poll()// 取出队首，队列为空返回null
	{
		return queue.poll();
	}
}
