/*
 * Each instance drives one connection attempt. The constructor stamps lastOpenTime, sets
 * connecting and queues a first request. It then starts a thread that opens the socket and sends
 * queued requests oldest first. When the queue is empty, that thread calls sendHeartbeat every 100
 * ms. sequenceId is static and shared by all instances.
 */
package unnamed;

import java.util.Vector;

public final class PacketWriter implements Runnable {
   private NetworkConnection owner;
   private Vector outgoing = new Vector(3, 5);
   private int priority = 5;
   private static int sequenceId;
   protected boolean stopped;
   /**
    * Passed to the ReaderState constructor of the login request.
    */
   public static short clientVersion = 1312;

   public PacketWriter(NetworkConnection owner, boolean login) {
      this.owner = owner;
      owner.lastOpenTime = System.currentTimeMillis();
      owner.connecting = true;
      this.sendLogin(login);
      Thread thread;
      (thread = new Thread(this)).setPriority(this.priority);
      thread.start();
   }

   public final void sendLogin(boolean login) {
      // The login variant carries 8 zero bytes, then the account handler's port and count. The
      // other variant carries 2 zero bytes and GameConfig.itemCount. Either is only queued; it
      // goes out once the socket is open.
      if(login) {
         ReaderState request;
         (request = new ReaderState(clientVersion)).writeBytes(new byte[8]);
         request.writeInt(PacketDispatcher.getAccountHandler().port);
         request.writeInt(PacketDispatcher.getAccountHandler().count);
         this.enqueue(request);
      } else {
         ReaderState request;
         (request = new ReaderState(GameConfig.itemSeed)).writeBytes(new byte[2]);
         request.writeShort(GameConfig.itemCount);
         this.enqueue(request);
      }

   }

   public final void enqueue(ReaderState packet) {
      this.outgoing.addElement(packet);
   }

   public final void run() {
      // The socket is opened on this worker thread, so the constructor returns at once. If the
      // open fails, connected stays false and the loop just sleeps.
      this.owner.openConnection();

      while(this.owner.running && !this.stopped) {
         try {
            if(this.owner.connected) {
               if(this.outgoing.size() > 0) {
                  PacketWriter writer = this;
                  ReaderState next = null;
                  if(writer.outgoing.size() > 0) {
                     next = (ReaderState)writer.outgoing.elementAt(0);
                     // The head is removed before writing. A failed write drops it rather than
                     // putting it back.
                     writer.outgoing.removeElementAt(0);
                  }

                  this.owner.writePacket(next);

                  try {
                     Thread.sleep(1L);
                  } catch (Exception ignored) {
                     ;
                  }
               } else {
                  this.owner.sendHeartbeat();

                  try {
                     Thread.sleep(100L);
                  } catch (Exception ignored) {
                     ;
                  }
               }
            } else {
               try {
                  Thread.sleep(500L);
               } catch (Exception ignored) {
                  ;
               }
            }
         } catch (Exception e) {
            // Exceptions are logged and the loop keeps running until running clears or stopped is
            // set.
            e.printStackTrace();
         }
      }

   }

   public final int pendingCount() {
      return this.outgoing.size();
   }

   public static int getSequenceId() {
      return sequenceId;
   }

   public static void setSequenceId(int id) {
      sequenceId = id;
   }
}
