import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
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

        while (attempts < 15 && !this.owner.connected)
        {
            try
            {
                String url = this.url;
                SocketConnectTask self = this;
                NetClient.setSocket(this.owner, (SocketConnection)Connector.open(url));
                NetClient.setOutput(self.owner, ((OutputConnection)NetClient.getSocket(self.owner)).openDataOutputStream());
                self.owner.input = ((InputConnection)NetClient.getSocket(self.owner)).openDataInputStream();
                self.owner.connected = true;
                new Thread(NetClient.getSender(self.owner)).start();
                self.owner.readThread = new Thread(new Reader(self.owner));
                self.owner.readThread.start();
                self.owner.lastActivity = System.currentTimeMillis();
                NetClient.writePacketFrom(self.owner, new Packet(-27));
                break;
            }
            catch (Exception e)
            {
                Exception error = e;
                e.printStackTrace();
                System.out.println(new StringBuffer("Retry connection ").append(attempts).toString());
                attempts++;

                try
                {
                    Thread.sleep(2000L);
                }
                catch (InterruptedException ex)
                {
                    InterruptedException interrupted = ex;
                    ex.printStackTrace();
                }
            }
        }

        if (!this.owner.connected)
        {
            if (this.owner.listener != null)
            {
                this.owner.close2();
                this.owner.listener.onConnectFailed();
            }
        }
    }
}
