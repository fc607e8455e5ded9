/*
 * Runs a TCP listener on a configured port and hands each accepted connection to a new
 * LicenseSocketThread, which serves it on its own thread. startLicenseServer opens the
 * ServerSocket and starts a background accept loop. stopLicenseServer clears the loop flag and
 * closes the socket, which makes the blocked accept throw and ends the loop. isRunning reports
 * whether the ServerSocket is open, and setPort affects only later starts.
 */
package DallaVan;

import PririTix.PririTixContribution;

import ObdeVik.AppProperties;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class LicenseServer
{

    private static ServerSocket serverSocket = null;
    private static LicenseSocketThread socketThread = null;

    /**
     * Read once when the class is loaded; a non-numeric property value makes the parse, and with
     * it class initialization, fail.
     */
    private static int socketPort = Integer.parseInt(AppProperties.getProperty(AppProperties.PropertiesFields.licenseServerPort));

    public static void startLicenseServer()
    {
        try
        {
            // Binding happens on the caller's thread, so a port that cannot be opened is reported
            // through the outer catch before any loop starts.
            serverSocket = new ServerSocket(socketPort);
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    bRunServerThread = true;
                    while (bRunServerThread)
                    {
                        try
                        {
                            Socket s = serverSocket.accept();
                            // Only the most recently accepted connection's thread is kept here,
                            // and that is the one stopLicenseServer closes.
                            socketThread = new LicenseSocketThread(s);
                        } catch (IOException e)
                        {
                            // Closing the server socket in stopLicenseServer makes accept throw;
                            // that case is expected and is not reported.
                            if (!serverSocket.isClosed())
                                PririTixContribution.throwError(e, true);
                        }
                    }
                }
            }).start();
        } catch (IOException e)
        {
            PririTixContribution.throwError(e, false);
        }
    }

    private static boolean bRunServerThread;

    public static void stopLicenseServer() throws IOException
    {
        bRunServerThread=false;
        if (socketThread!=null)
        socketThread.close();
        if (serverSocket != null)
            serverSocket.close();
    }
    public static boolean isRunning()
    {
        if (serverSocket==null)
            return false;
        else
            return !serverSocket.isClosed();
    }
    public static void setPort(int port)
    {
        socketPort =port;
    }

    /**
     * @return the socketPort
     */
    public static int getPort()
    {
        return socketPort;
    }

}
