import java.io.IOException;

final class Reader implements Runnable {
	
	private NetClient c;
	
	Reader(NetClient c) {
		this.c = c;
	}
	
	public final void run() {
		try {
			while (this.c.isConnected()) {
				byte t = this.c.input.readByte();

				if (this.c.encrypted)
					t = NetClient.encryptFrom(this.c, t);

				int len;
				if (this.c.encrypted) {
					byte b1 = this.c.input.readByte(), b2 = this.c.input.readByte();
					b1 = NetClient.encryptFrom(this.c, b1);
					b2 = NetClient.encryptFrom(this.c, b2);
					len = (b1 & 0xFF) << 8 | (b2 & 0xFF);
				} else {
					len = this.c.input.readUnsignedShort();
				}

				int byteread = 0;
				byte[] buffer = new byte[len];

				while (byteread < buffer.length) {
					buffer[byteread] = this.c.input.readByte();
					byteread++;
				}

				this.c.bytesReceived += len + 5;
				int bytes = NetClient.getInstance().bytesReceived + NetClient.getInstance().bytesSent;

				String mb = bytes / 1024 + "." + (bytes % 1024 / 1024) + "Kb";

				if (this.c.encrypted)
					for (int i = 0, n = buffer.length ; i < n ; i++)
						buffer[i] = NetClient.encryptFrom(this.c, buffer[i]);

				final Packet e = new Packet(t, buffer);
				System.out.println("read " + t);
				
				try {

					Packet msg = e;

						if (msg.type == -27) {
							this.decodeHandshake(msg);
							continue;
						}

						
							this.c.listener.onMessage(msg);

					
				} catch (Exception _ex) {
					_ex.printStackTrace();
				}
			}
		} catch (Exception _ex) {
		}
		if (this.c.connected) {
			if (this.c.listener != null)
			{
				if (System.currentTimeMillis() - this.c.lastActivity > 500L)
					this.c.listener.onConnectionLost();
				else
					this.c.listener.onConnectFailed();
			}
			if (NetClient.getSocket(this.c) != null)
				NetClient.shutdown(this.c);
		}
		
		
	}

	private void decodeHandshake(Packet m) throws IOException {
		byte size = m.getInput().readByte();
		this.c.key = new byte[size];
		int i = 0;
		while (i < size) {
			this.c.key[i] = m.getInput().readByte();
			i++;
		}
		byte len = (byte)(this.c.key.length - 1);
		i = 0;
		while (i < len) {
			this.c.key[i + 1] ^= this.c.key[i];
			i++;
		}
		this.c.encrypted = true;
	}
	
}
