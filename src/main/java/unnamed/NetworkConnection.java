/*
 * Owns one socket connection and its framing. A PacketWriter thread calls openConnection, then
 * writePacket or sendHeartbeat. A PacketReader thread, created once the streams open, calls
 * readPacket. Both threads poll the shared running, connected and state fields, and they end when
 * closeConnection sets their stopped flags. Timeouts are read once from /conn.ini into static
 * fields and enforced by checkTimeouts. On any failure, onConnectionLost sets failed and tears
 * everything down.
 */
package unnamed;

import com.evrabex.MainMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

public final class NetworkConnection {
   public PacketWriter sender;
   public PacketReader reader;
   private StreamConnection socket;
   private DataOutputStream output;
   DataInputStream input;
   boolean connected = false;
   long lastConnectTime = 0L;
   /**
    * Milliseconds allowed since lastConnectTime, which openConnection sets and the reader
    * refreshes on every packet. The default is 90000 until conn.ini is parsed.
    */
   private static int readTimeout = 90000;
   /**
    * 0 after openConnection, 1 after the first write, 2 once the reader gets the first packet.
    * checkTimeouts applies sendTimeout only in state 1.
    */
   byte state;
   private long lastReceiveTime = 0L;
   /**
    * Milliseconds to wait in state 1, counted from the lastReceiveTime stamped at the first write.
    */
   private static int sendTimeout = 20000;
   boolean connecting;
   long lastOpenTime = 0L;
   /**
    * Milliseconds allowed while connecting, counted from lastOpenTime.
    */
   private static int idleTimeout = 30000;
   private long lastWriteTime;
   private ReaderState pendingPacket;
   boolean running;
   private boolean failed = false;
   /**
    * Static, so conn.ini is parsed once and the timeouts are shared by every instance.
    */
   private static boolean configLoaded = false;
   private String host;
   private boolean pendingConnect;
   private boolean pendingRetry;

   public NetworkConnection() {
      this.running = true;
      if(!configLoaded) {
         String config = null;
         // Only the first 200 bytes of the file are used. Unfilled bytes stay zero and become NUL
         // characters in the string.
         byte[] buffer = new byte[200];

         try {
            InputStream stream = ResourceLoader.getInstance().openResource("/conn.ini");
            DataInputStream dataStream;
            try {
               (dataStream = new DataInputStream(stream)).read(buffer);
            } finally {
               stream.close();
            }
            config = new String(buffer);
         } catch (IOException e) {
            IOException caught = e;
            e.printStackTrace();
         }

         // conn.ini holds three timeouts in seconds, one per line
         String separator = "\r\n";
         // Example: "90\r\n20\r\n30" gives firstEnd 2 and secondEnd 6. The values are 90, 20 and
         // 30, stored as 90000, 20000 and 30000 ms.
         int firstEnd = config.indexOf(separator);
         int secondEnd = config.indexOf(separator, firstEnd + 2);
         int readSeconds = Integer.parseInt(config.substring(0, firstEnd));
         int sendSeconds = Integer.parseInt(config.substring(firstEnd + 2, secondEnd));
         // trim also strips the trailing NUL characters left from the unfilled part of the
         // 200-byte buffer.
         int idleSeconds = Integer.parseInt(config.substring(secondEnd + 2).trim());
         readTimeout = readSeconds * 1000;
         sendTimeout = sendSeconds * 1000;
         idleTimeout = idleSeconds * 1000;
         configLoaded = true;
      }

   }

   final void openConnection() {
      this.state = 0;
      String address = this.host;

      try {
         this.output = null;
         this.input = null;
         // An address shorter than nine characters throws here. The catch below then treats it as
         // a failed connect.
         if(!address.substring(0, 9).equals("socket://")) {
            address = "socket://" + address;
         }

         // Under MIDP, the third argument asks the connection to throw InterruptedIOException on
         // timeouts.
         this.socket = (StreamConnection)Connector.open(address, Connector.READ_WRITE, true);
         this.input = ((InputConnection)this.socket).openDataInputStream();
         this.output = ((OutputConnection)this.socket).openDataOutputStream();
         this.lastConnectTime = System.currentTimeMillis();
         this.connected = true;
         this.connecting = false;
         // The reader is created only after both streams exist, so its loop finds input non-null.
         this.reader = new PacketReader(this);
      } catch (Exception e) {
         this.connected = false;
         this.onConnectionLost();
      }

      // Cleared on both paths so the idle-timeout branch of checkTimeouts stops applying.
      this.connecting = false;
   }

   public final void closeConnection() {
      // lastOpenTime is stamped here as well as by PacketWriter. Setting stopped on both workers
      // ends their loops, but the threads are not joined.
      this.lastOpenTime = System.currentTimeMillis();
      this.connecting = false;

      try {
         if(this.sender != null) {
            this.sender.stopped = true;
            this.sender = null;
         }

         if(this.reader != null) {
            this.reader.stopped = true;
            this.reader = null;
         }

         if(this.input != null) {
            this.input.close();
         }

         if(this.output != null) {
            this.output.close();
         }

         if(this.socket != null) {
            this.socket.close();
         }
      } catch (Exception e) {
         ;
      } finally {
         this.input = null;
         this.output = null;
         this.socket = null;
         this.connected = false;
      }

   }

   // Header: 2-byte command, 4-byte payload length, 4-byte offset, then six single-byte fields
   public final void readPacket(ReaderState packet) throws IOException {
      byte[] header = new byte[16];
      this.readFully(header, 16);
      // The command is read as an unsigned 16-bit value. Byte 10, which writePacket fills with the
      // level, is not read back.
      packet.setIndex(GameUtil.readShort(0, header) & 0xffff);
      int length = GameUtil.readInt(2, header);
      // A negative length is rejected before any allocation. A length of 0 yields an empty
      // payload.
      if(length < 0) {
         throw new IOException("Invalid payload length: " + length);
      }

      packet.setOffset(GameUtil.readInt(6, header));
      packet.setFlags(header[11]);
      packet.setTypeCode(header[12]);
      packet.setMode(header[13]);
      packet.setSubCode(header[14]);
      packet.setExtraCode(header[15]);
      byte[] payload = this.readPayload(length);
      packet.writeBytes(payload);
   }

   private byte[] readPayload(int length) throws IOException {
      // The buffer is at most 4096 bytes. Example: length 10000 reads at most 4096, 4096, then
      // 1808, or smaller pieces if read returns less.
      int chunkSize = Math.min(length, 4096);
      ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
      byte[] chunk = new byte[chunkSize];
      int remaining = length;
      while(remaining > 0) {
         int count = this.input.read(chunk, 0, Math.min(remaining, chunk.length));
         // End of stream mid-payload throws EOFException. The reader's generic catch turns that
         // into onConnectionLost.
         if(count < 0) {
            throw new EOFException();
         }

         buffer.write(chunk, 0, count);
         remaining -= count;
      }

      return buffer.toByteArray();
   }

   private void readFully(byte[] buffer, int length) throws IOException {
      int count;
      // read may return fewer bytes than asked, so the loop continues until all length bytes are
      // in.
      for(int offset = 0; offset < length; offset += count) {
         count = this.input.read(buffer, offset, length - offset);
         if(count < 0) {
            throw new EOFException();
         }
      }

   }

   protected final void writePacket(ReaderState packet) {
      try {
         // The frame is the 16-byte header followed by getLength payload bytes, which are copied
         // at offset 16.
         byte[] data = new byte[16 + packet.getLength()];
         System.arraycopy(GameUtil.shortToBytes((short)packet.getIndex()), 0, data, 0, 2);
         if(packet.getPayload() != null) {
            System.arraycopy(GameUtil.intToBytes(packet.getLength()), 0, data, 2, 4);
         } else {
            System.arraycopy(GameUtil.intToBytes(0), 0, data, 2, 4);
         }

         System.arraycopy(GameUtil.intToBytes(packet.getOffset()), 0, data, 6, 4);
         data[10] = packet.getLevel();
         data[11] = packet.getFlags();
         data[12] = packet.getTypeCode();
         data[13] = packet.getMode();
         data[14] = packet.getSubCode();
         data[15] = packet.getExtraCode();
         byte[] payload = packet.getPayload();
         if(payload != null) {
            System.arraycopy(payload, 0, data, 16, data.length - 16);
         }

         this.output.write(data);
         this.output.flush();
         this.lastWriteTime = System.currentTimeMillis();
         // On the first write after opening, this stamps lastReceiveTime and moves to state 1. It
         // also backdates lastWriteTime by 15000 ms. Example: first write at t sets lastWriteTime
         // to t-15000, so a heartbeat fires once t+5000 has passed instead of t+20000.
         if(this.state == 0) {
            this.lastReceiveTime = System.currentTimeMillis();
            this.state = 1;
            this.lastWriteTime = System.currentTimeMillis() - 20000L + 5000L;
         }

      } catch (Exception e) {
         // Any write failure drops the connection. The packet being written is not retried.
         this.onConnectionLost();
      }
   }

   /**
    * Writes directly, bypassing the writer's queue, only after more than 20000 ms without a write.
    * The packet uses command 242, the current sequence id as offset, and type code 0. writePacket
    * then refreshes lastWriteTime, so heartbeats repeat about every 20 s while idle.
    */
   protected final void sendHeartbeat() {
      long elapsed = System.currentTimeMillis() - this.lastWriteTime;
      if(elapsed > 20000L) {
         this.pendingPacket = new ReaderState();
         this.pendingPacket.setIndex(242);
         this.pendingPacket.setOffset(PacketWriter.getSequenceId());
         this.pendingPacket.setTypeCode((byte)0);
         this.writePacket(this.pendingPacket);
      }

   }

   /**
    * Synchronized because both worker threads may report failure. failed stays true until
    * setFailed or disconnect clears it.
    */
   protected final synchronized void onConnectionLost() {
      this.failed = true;
      this.connected = false;
      this.connecting = false;
      this.closeConnection();
   }

   public final void connect(String address, boolean login) {
      String[] hosts = MainMidlet.strings;
      // An address equal to either of the first two entries in MainMidlet.strings arms a one-time
      // retry for retryPendingConnect.
      this.startConnect(address, login, address.equals(hosts[0]) || address.equals(hosts[1]));
   }

   /**
    * Fires at most once per arming. It saves settings, then connects to
    * MainMidlet.getLocalizedString() with the remembered login flag. It passes remember false, so
    * it does not re-arm. Returns whether a retry was started.
    */
   public final boolean retryPendingConnect() {
      if(this.pendingConnect) {
         this.pendingConnect = false;
         GameSettings.getInstance().save();
         String address = MainMidlet.getLocalizedString();
         this.startConnect(address, this.pendingRetry, false);
         return true;
      } else {
         return false;
      }
   }

   private void startConnect(String address, boolean login, boolean remember) {
      // Ignored while a connect is in progress or a connection is up. The new PacketWriter sets
      // connecting and opens the socket on its own thread.
      if(!this.connecting && !this.connected) {
         if(remember) {
            this.pendingConnect = true;
            this.pendingRetry = login;
         }

         this.host = address;
         // a disconnect cleared running; the worker loops of the new connection need it
         this.running = true;
         this.sender = new PacketWriter(this, login);
      }

   }

   /**
    * When idle, this always arms the retry and starts a writer with a login request. When busy, it
    * only changes host and queues a login request on the existing sender.
    */
   public final void connectTo(String address, boolean login) {
      if(!this.connecting && !this.connected) {
         this.pendingConnect = true;
         this.pendingRetry = true;
         this.host = address;
         this.running = true;
         this.sender = new PacketWriter(this, true);
      } else {
         this.host = address;
         this.sender.sendLogin(true);
      }

   }

   /**
    * Example with the default timeouts: connected with no packet for 90 s drops the connection. So
    * does sitting in state 1 for 20 s without a reply, or connecting for 30 s. Nothing runs this
    * automatically here; callers must invoke it repeatedly.
    */
   public final void checkTimeouts() {
      if(this.connected) {
         long sinceConnect;
         if((sinceConnect = System.currentTimeMillis() - this.lastConnectTime) >= (long)readTimeout) {
            this.onConnectionLost();
            return;
         }

         if(this.state == 1) {
            long sinceReceive;
            if((sinceReceive = System.currentTimeMillis() - this.lastReceiveTime) >= (long)sendTimeout) {
               this.onConnectionLost();
            }
         }
      } else {
         long sinceOpen;
         if(this.connecting && (sinceOpen = System.currentTimeMillis() - this.lastOpenTime) >= (long)idleTimeout) {
            this.onConnectionLost();
            return;
         }
      }

   }

   public final void setFailed(boolean failed) {
      this.failed = failed;
   }

   public final void disconnect() {
      // failed is cleared so isFailed reports false after a deliberate disconnect. Clearing
      // running ends both worker loops.
      this.failed = false;
      this.running = false;
      this.connected = false;
      this.closeConnection();
   }

   public final boolean isFailed() {
      return this.failed;
   }
}
