/*
 * Sends queued packets on a background thread. enqueue appends to a Vector, and run writes the
 * packets oldest first through NetClient.writePacketFrom, but only while the client is connected
 * and has encrypted set. It checks every 10 ms, and an IOException from a write ends the thread.
 */
import java.io.IOException;
import java.util.Vector;

final class MessageDispatcher implements Runnable {
  private NetClient client;
  private final Vector queue;
  
  public MessageDispatcher(NetClient client) {
    this.client = client;
    this.queue = new Vector();
  }
  
  public final void enqueue(Packet packet) {
    this.queue.addElement(packet);
  }
  
  public final void run() {
    try {
      // Never runs; lets the IOException handler below compile.
      if (false) {
        throw (IOException) null;
      }
      Packet packet;
      while (this.client.connected) {
        if (this.client.encrypted) {
          while (this.queue.size() > 0) {
            packet = (Packet)this.queue.elementAt(0);
            this.queue.removeElementAt(0);
            NetClient.writePacketFrom(this.client, packet);
          }
        }
        try {
          Thread.sleep(10L);
        }
        catch (InterruptedException ex) {}
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
      return;
    }
  }
}
