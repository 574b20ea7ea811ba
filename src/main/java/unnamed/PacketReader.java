/*
 * A background thread polls the connection's input stream, reads whole framed packets through
 * readPacket, and queues them. dispatchNext later hands them, oldest first and one per call, to
 * PacketDispatcher on the caller's thread. The thread stops when the connection's running flag
 * clears or closeConnection sets stopped.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.Vector;

public final class PacketReader implements Runnable {
   private NetworkConnection connection;
   private Vector queue = new Vector(3, 5);
   protected boolean stopped;

   public PacketReader(NetworkConnection connection) {
      this.connection = connection;
      Thread thread;
      (thread = new Thread(this)).start();
   }

   public final void run() {
      while(this.connection.running && !this.stopped) {
         if(this.connection.connected) {
            try {
               if(this.connection.input != null) {
                  // Polling available() keeps the loop from blocking when nothing is pending, so
                  // the stopped check keeps running. Once a header begins, readPacket blocks until
                  // the whole packet arrives.
                  if(this.connection.input.available() > 0) {
                     ReaderState packet = new ReaderState();
                     this.connection.readPacket(packet);
                     // The first packet after the first write moves state 1 to 2, which ends the
                     // sendTimeout check.
                     if(this.connection.state == 1) {
                        this.connection.state = 2;
                     }

                     // Each packet restarts the readTimeout window used by checkTimeouts.
                     this.connection.lastConnectTime = System.currentTimeMillis();
                     if(packet.getIndex() != -1) {
                        this.queue.addElement(packet);
                     }
                  }

                  try {
                     Thread.sleep(1L);
                  } catch (Exception ignored) {
                     ;
                  }
                  continue;
               }

               try {
                  Thread.sleep(500L);
               } catch (Exception ignored) {
                  ;
               }
            } catch (InterruptedIOException e) {
               InterruptedIOException caught = e;
               e.printStackTrace();
            } catch (NullPointerException e) {
               NullPointerException caught = e;
               e.printStackTrace();
            } catch (Exception e) {
               // Other failures, including EOF mid-packet, drop the connection unless closing has
               // already stopped this reader. Interrupted reads and null pointers are only logged,
               // and the loop continues.
               Exception caught = e;
               e.printStackTrace();
               if(!this.stopped) {
                  this.connection.onConnectionLost();
               }
            }
         } else {
            try {
               Thread.sleep(500L);
            } catch (Exception ignored) {
               ;
            }
         }
      }

   }

   public final void dispatchNext() {
      if(this.queue.size() > 0) {
         ReaderState packet = (ReaderState)this.queue.elementAt(0);
         this.queue.removeElementAt(0);
         PacketDispatcher.dispatchPacket(packet);
      }

   }
}
