/*
 * Background loop that reads frames from a NetClient while it stays connected. Each frame is a
 * type byte, a two-byte big-endian length and that many payload bytes. Once a type -27 handshake
 * has set the key, every byte passes through NetClient.decrypt. Other packets go to the listener.
 * When the loop ends on a client still marked connected, the listener hears of a lost or failed
 * connection and the socket is shut down.
 */
import java.io.IOException;

final class Reader implements Runnable {
	
	private NetClient client;
	
	Reader(NetClient client) {
		this.client = client;
	}
	
	public final void run() {
		try {
			while (this.client.isConnected()) {
				byte type = this.client.input.readByte();

				if (this.client.encrypted)
					type = NetClient.decrypt(this.client, type);

				int len;
				if (this.client.encrypted) {
					byte high = this.client.input.readByte(), low = this.client.input.readByte();
					high = NetClient.decrypt(this.client, high);
					low = NetClient.decrypt(this.client, low);
					// Each length byte is decrypted on its own and then combined big-endian, the
					// same order as readUnsignedShort: high 1 and low 4 give 260.
					len = (high & 0xFF) << 8 | (low & 0xFF);
				} else {
					len = this.client.input.readUnsignedShort();
				}

				int bytesRead = 0;
				byte[] buffer = new byte[len];

				while (bytesRead < buffer.length) {
					buffer[bytesRead] = this.client.input.readByte();
					bytesRead++;
				}

				this.client.bytesReceived += len + 5;
				int totalBytes = NetClient.getInstance().bytesReceived + NetClient.getInstance().bytesSent;

				String trafficText = totalBytes / 1024 + "." + (totalBytes % 1024 / 1024) + "Kb";

				// The payload is decrypted after the header, keeping stream order: type, length,
				// then body.
				if (this.client.encrypted)
					for (int i = 0, n = buffer.length ; i < n ; i++)
						buffer[i] = NetClient.decrypt(this.client, buffer[i]);

				final Packet msg = new Packet(type, buffer);
				System.out.println("read " + type);
				
				try {


						// The handshake is consumed here and never reaches the listener.
						if (msg.type == -27) {
							this.decodeHandshake(msg);
							continue;
						}

						
							this.client.listener.onMessage(msg);

					
				} catch (Exception ex) {
					// A failing handler is only printed; the read loop keeps going.
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
		}
		if (this.client.connected) {
			if (this.client.listener != null)
			{
				// More than 500 ms since lastActivity is reported as a lost connection, anything
				// sooner as a failed connect.
				if (System.currentTimeMillis() - this.client.lastActivity > 500L)
					this.client.listener.onConnectionLost();
				else
					this.client.listener.onConnectFailed();
			}
			if (NetClient.getSocket(this.client) != null)
				NetClient.shutdown(this.client);
		}
		
		
	}

	/**
	 * Reads a size byte and that many key bytes. Each byte from the second on is then XORed with
	 * the already-updated one before it, so 1, 2, 4 becomes 1, 3, 7. Setting encrypted makes every
	 * later frame decrypt.
	 */
	private void decodeHandshake(Packet m) throws IOException {
		byte size = m.getInput().readByte();
		this.client.key = new byte[size];
		int i = 0;
		while (i < size) {
			this.client.key[i] = m.getInput().readByte();
			i++;
		}
		byte len = (byte)(this.client.key.length - 1);
		i = 0;
		while (i < len) {
			this.client.key[i + 1] ^= this.client.key[i];
			i++;
		}
		this.client.encrypted = true;
	}
	
}
