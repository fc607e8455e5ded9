/*
 * Frames typed messages over a TCP socket for the license protocol. socketWrite sends each value
 * as a one-letter type tag written as a two-byte char, then a four-byte length, then the content
 * bytes. socketReadInput reads the same three parts back and rebuilds a header, byte array, String
 * or Long. The two socketRead overloads only set the socket's read time-out before reading, and
 * that setting stays in force for later reads.
 */
package DalraVan;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

public class LicenseSocket
{

    /**
     * Each constant's name is the tag written on the wire, so renaming one breaks the reading of
     * messages from the other side.
     */
    private enum SocketContentTypes
    {
        /**
         * s='String', h='Header', l='byte array', D='long'
         */
        s,h,l,D;
    }
    /**
     * Headers travel as their constant name, so both ends need the same names.
     */
    public enum SocketHeaderMessages
    {
        IsConnected,
        RequestClientInfo,
        NoLicenseAvailable,RequestLicense,RequestLicenseRequest,
        RequestCommuteLicense,RequestCommuteTime,
        SendClientInfo,LicenseReceived,CommutedLicenseReceived,ReleaseLicense,ReleaseCommutedLicense,
        SendLicenseRequest,SendLicense,
        SendCommuteTime,SendCommutedLicense,
        
        ErrorOccured
    }
    private Socket s;
    private DataInputStream dis;
    private DataOutputStream dos;
    public LicenseSocket(Socket s) throws IOException
    {
        this.s=s;
        dis = new DataInputStream(s.getInputStream());
        dos = new DataOutputStream(s.getOutputStream());
    }
    
    public void close() throws IOException
    {
        s.close();
    }
    public boolean isClosed()
    {
        return s.isClosed();
    }
    /**
     * Returns true when the IsConnected write does not throw; the peer only has to ignore this
     * header.
     */
    public boolean checkConnection()
    {
        if (s != null)
        {
            try
            {
                socketWrite(SocketHeaderMessages.IsConnected);
                return true;
            }catch(IOException e)
            {
                return false;
            }
        }
        return false;
    }
    /**
     * 
     * @param timeOutMilliSeconds The time-out, in milliseconds. Put here 0 for infinite (=no time out).
     * @throws IOException
     * @throws EOFException
     * @throws SocketTimeoutException 
     */
    public Object socketRead(int timeOutMilliSeconds) throws IOException,EOFException,SocketTimeoutException
    {
        // The time-out stays set on the socket after this call; a read that waits longer than it
        // throws SocketTimeoutException.
        s.setSoTimeout(timeOutMilliSeconds);
        return this.socketReadInput();
    }
    
    /**
     * Reads without time-out.
     * @throws IOException
     * @throws EOFException
     */
    public Object socketRead() throws IOException,EOFException
    {
        s.setSoTimeout(0);
        return this.socketReadInput();
    }
    
    private Object socketReadInput() throws IOException,EOFException,SocketTimeoutException
    {
        // readChar consumes the two bytes that writeChars produced for the tag; end of stream at
        // this point throws EOFException.
        char dataType = dis.readChar();
        int dataLength = dis.readInt();
        // socketWrite never sends a negative length, so a negative value is rejected here instead
        // of being read.
        if (dataLength < 0)
        {
            throw new IOException("invalid content length received over socket: " + dataLength);
        }
        byte [] content = new byte[512];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int totalBytesRead = 0;
        int bytesRead = 0;

        // never read past the announced length, so the next message stays in the stream
        while (totalBytesRead < dataLength 
            && (bytesRead = dis.read(content, 0, Math.min(content.length, dataLength - totalBytesRead))) != -1) {
          baos.write(content, 0, bytesRead);
          totalBytesRead += bytesRead;
          content = new byte[512];
        }
        
        Object readed = null;
        // valueOf throws IllegalArgumentException for a letter that is not a SocketContentTypes
        // name.
        SocketContentTypes contentType = SocketContentTypes.valueOf(""+dataType);
        switch(contentType)
        {
            case h:
                // An unknown header name also throws IllegalArgumentException from valueOf.
                readed = SocketHeaderMessages.valueOf(new String(baos.toByteArray()));
                break;
            case l:
                readed = baos.toByteArray();
                break;
            case s:
                // Strings and header names are converted with the platform default charset on both
                // ends.
                readed = new String(baos.toByteArray());
                break;
            case D:
                ByteBuffer bb = ByteBuffer.wrap(baos.toByteArray());
                // ByteBuffer reads big-endian by default, which matches the byte order putLong
                // uses in socketWrite.
                readed = bb.getLong();
                break;
            default:
                System.out.println("unknown character received over socket: "+dataType);
        }
        return readed;
    }
    public void socketWrite(Object contentToWrite) throws IOException
    {
        byte[] content = null;
        if (contentToWrite instanceof SocketHeaderMessages)
        {
            // Example: socketWrite("abc") sends the char 's' as two bytes, then the int 3, then
            // the three bytes of abc in an ASCII-compatible charset, nine bytes in all. A
            // RequestLicense header sends 'h', then 14, then the 14 bytes of its name.
            dos.writeChars(SocketContentTypes.h.name());
            content = ((SocketHeaderMessages) contentToWrite).name().getBytes();
        } else if (contentToWrite instanceof byte[])
        {
            dos.writeChars(SocketContentTypes.l.name());
            content = (byte[]) contentToWrite;
        } else if (contentToWrite instanceof String)
        {
            dos.writeChars(SocketContentTypes.s.name());
            content = ((String) contentToWrite).getBytes();
        } else if (contentToWrite instanceof Long)
        {
            dos.writeChars(SocketContentTypes.D.name());
            content = ByteBuffer.allocate(Long.BYTES).putLong((Long) contentToWrite).array();
        } else
        {
            System.out.println("unknown instance for contentToWrite. Class of contentToWrite is: "+contentToWrite.getClass().getCanonicalName());
        }
        dos.writeInt(content.length);
        dos.write(content);
        
        // Each value is flushed at once, because the peer may be waiting for it before it replies.
        dos.flush();
    }

}
