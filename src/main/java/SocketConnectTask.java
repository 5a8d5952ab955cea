/*
 * Connects a NetClient on a background thread, retrying up to 15 times with a 2-second pause after
 * each failure. On success it stores the socket and both data streams in the owner and marks it
 * connected. It then starts the sender and Reader threads, records lastActivity, and sends a type
 * -27 packet with no payload. If every attempt fails and a listener is set, it disconnects the
 * owner and calls onConnectFailed.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class SocketConnectTask implements Runnable
{
    private final String url;
    private NetClient owner;

    SocketConnectTask(NetClient owner, String url)
    {
        this.owner = owner;
        this.url = url;
    }

    public final void run()
    {
        int attempts = 0;

        // The loop also stops as soon as the owner is marked connected elsewhere.
        while (attempts < 15 && !this.owner.connected)
        {
            try
            {
                // The cast needs a socket URL; any failure here or in the following steps,
                // including ClassCastException, counts as one attempt.
                NetClient.setSocket(this.owner, (SocketConnection)Connector.open(this.url));
                NetClient.setOutput(this.owner, NetClient.getSocket(this.owner).openDataOutputStream());
                this.owner.input = NetClient.getSocket(this.owner).openDataInputStream();
                this.owner.connected = true;
                new Thread(NetClient.getSender(this.owner)).start();
                this.owner.readThread = new Thread(new Reader(this.owner));
                this.owner.readThread.start();
                this.owner.lastActivity = System.currentTimeMillis();
                NetClient.writePacketFrom(this.owner, new Packet(-27));
                break;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                System.out.println(new StringBuffer("Retry connection ").append(attempts).toString());
                attempts++;

                try
                {
                    Thread.sleep(2000L);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        if (!this.owner.connected)
        {
            if (this.owner.listener != null)
            {
                this.owner.disconnect();
                this.owner.listener.onConnectFailed();
            }
        }
    }
}
