/*
 * Serves one license client over a LicenseSocket on its own thread, which the constructor starts.
 * run first asks for client info, then reads one header per loop pass and answers it. Client info
 * identifies the client, a license request is granted or refused, and the issued license is
 * claimed once the client echoes its id. A claimed license can then be commuted for a limited
 * period or released. Each payload follows its header on the wire and is read without a time-out,
 * while headers are polled every second so the claimed license's status is rechecked. However the
 * connection ends, the finally block records the connection date and releases whatever the
 * connection still holds.
 */
package DallaVan;

import Clients.Client;

import PririTix.ISee_Ui_FloatingLicense;
import PririTix.PririTixContribution;

import DalraVan.CommutedLicense;
import DalraVan.FloatingLicense;
import DalraVan.LicenseSocket;
import DalraVan.LicenseSocket.SocketHeaderMessages;

import SyroTro.LicenseKey;

import URILicense.URIBuilderLicenseData;
import URILicense.URILicenseData;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Date;

public class LicenseSocketThread extends Thread
{

    /**
     * Wraps the accepted socket; run sets it to null once it has closed it.
     */
    private LicenseSocket socket;
    private Client client;
    /**
     * The license this connection holds after a confirmed LicenseReceived. run releases it when
     * the connection ends, unless the client released it or a commute of it was confirmed.
     */
    private LicenseKey licenseKeyClaimed;
    /**
     * The thread starts at the end of construction, so run may already be talking to the client
     * before the caller receives the reference.
     */
    public LicenseSocketThread(Socket s) throws IOException
    {
        socket = new LicenseSocket(s);
        this.licenseKeyClaimed = null;
        this.client=null;
        this.start();
    }
    public void close() throws IOException
    {
        if (socket!=null)
        socket.close();
    }
    public boolean isClosed()
    {
        if (socket!=null)
            return this.socket.isClosed();
        
        return true;
    }
    
    public void run()
    {
        
        // Kept across loop passes: the license sent to the client but not yet confirmed, and the
        // commuted bundle sent but not yet acknowledged.
        FloatingLicense floatingLicense = null;
        CommutedLicense commutedLicenseBundleForCLient = null;
        try
        {
            System.out.println("at start of run, sending request client info");
            // The server speaks first. The client is expected to answer with SendClientInfo, which
            // sets the client that RequestLicense needs.
            socket.socketWrite(SocketHeaderMessages.RequestClientInfo);
            while (!this.socket.isClosed())
            {
                Object objReaded = null;
                SocketHeaderMessages headerMessage = null;
                try
                {
                    // One-second poll for the next header; each time-out is the loop's tick for
                    // the license checks below.
                    objReaded = socket.socketRead(1000);
                }catch(SocketTimeoutException timoutEx)
                {
                    if (licenseKeyClaimed!=null)
                    {
                        System.out.println("this.licenseKeyClaimed.getLicenseStatus(): "+licenseKeyClaimed.getLicenseStatus()+", this.licenseKeyClaimed.isCommuted(): "+licenseKeyClaimed.isCommuted()+", this.client!=null: "+(client!=null));
                        // A claimed license that is no longer Valid, or has been commuted, ends
                        // the connection. Closing the socket makes the while condition fail, and
                        // the finally block then releases the license.
                        if (licenseKeyClaimed.getLicenseStatus()!=URILicenseData.LicenseStatus.Valid || licenseKeyClaimed.isCommuted())
                        {
                            System.out.println("in if status is not valid or is commuted, closing socket");
                            this.close();
                        }
                        if (client!=null)
                        {
                            System.out.println("client permissible to use license?: "+client.getGrantLicense());
                        }
                    }
                    // A time-out carries no message, so the loop goes back to waiting for the next
                    // header.
                    continue;
                }
                // Anything other than a header where a header is expected is dropped, and the loop
                // reads on.
                if (objReaded instanceof SocketHeaderMessages)
                {
                    headerMessage = (SocketHeaderMessages)objReaded;
                } else
                {
                    String s = "throw error? readed does not match protocol. Hier eventueel proberen op te vangen? Door te vragen of opnieuw te sturen?"
                            + "Langs de andere kant, deze error zou ook niet kunnen optreden, want dan stuurt de ander iets dat niet eerst header is. => dus dan mag het in feite genegeert worden!"
                            + "=> Negeer het, maar voeg wel een entry toe aan een error file ofzo.";
                    continue;
                }
               
                // IsConnected arrives as a keep-alive, so it is not logged.
                if (headerMessage!=SocketHeaderMessages.IsConnected)
                    System.out.println("client sended: "+headerMessage);
                switch (headerMessage)
                {
                    case IsConnected:
                        // niets doen, dient enkel om te weten dat de verbinding nog werkt.
                    break;
                    case SendClientInfo:
                        System.out.println("client sended client info");
                        byte[] readedClientInfo = null;
                        // The payload follows its header; socketRead without arguments blocks
                        // until it arrives.
                        objReaded = socket.socketRead();
                        if (objReaded instanceof byte[])
                        {
                            readedClientInfo = (byte[]) objReaded;
                        } else
                        {
                            String s = "throw error? readed does not match protocol";
                        }
                        URIBuilderLicenseData clientInfoLicenseData = ISee_Ui_FloatingLicense.convertLicenseByteArrayToClass(readedClientInfo);
                        // The client found for this data is kept for the rest of the connection
                        // and passed to the later claim, commute and release calls.
                        this.client = PririTixContribution.getClientForNewConnection(clientInfoLicenseData);
                    break;
                    case RequestLicense:
                        System.out.println("client requests license");
                        // A license is offered only when one is free, the client has identified
                        // itself, and that client is granted licenses. isLicenseAvailable is
                        // evaluated first, before the client checks.
                        boolean bLicenseAvailable = PririTixContribution.isLicenseAvailable() && client!=null && client.getGrantLicense();
                       
                        if (bLicenseAvailable)
                        {
                            // Asks the client for its license request data; nothing is handed out
                            // at this step.
                            socket.socketWrite(SocketHeaderMessages.RequestLicenseRequest);

                        } else
                        {
                            socket.socketWrite(SocketHeaderMessages.NoLicenseAvailable);
                        }
                    break;
                    case SendLicenseRequest:
                        System.out.println("client sended license request");
                        byte[] readed = null;
                        objReaded = socket.socketRead();
                        if (objReaded instanceof byte[])
                        {
                            readed = (byte[]) objReaded;
                        } else
                        {
                            String s = "throw error? readed does not match protocol";
                        }
                        URIBuilderLicenseData licenseRequesterData = ISee_Ui_FloatingLicense.convertLicenseByteArrayToClass(readed);
                        // The returned license stays in floatingLicense until the client confirms
                        // it with LicenseReceived.
                        floatingLicense = PririTixContribution.requestLicense(licenseRequesterData);
                        String toDo = "wat als floating license null is vanwege error??";
                        byte[] content = ISee_Ui_FloatingLicense.convertFloatingLicenseClassToByteArray(floatingLicense);
                        // The header goes first and then the serialized license, the
                        // header-then-payload order the client reads in.
                        socket.socketWrite(SocketHeaderMessages.SendLicense);
                        socket.socketWrite(content);
                    break;
                    case LicenseReceived:
                        System.out.println("client received license");
                        if (floatingLicense!=null)
                        {
                            String licenseId = null;
                            objReaded = socket.socketRead();
                            if (objReaded instanceof String)
                            {
                                licenseId = (String) objReaded;
                                // The license is claimed only when the client echoes back the id
                                // it was given. Clearing floatingLicense afterwards stops a second
                                // confirmation from claiming again.
                                if (licenseId.equals(floatingLicense.licenseForClient.licenseId))
                                {
                                    licenseKeyClaimed=PririTixContribution.claimLicense(floatingLicense,client);
                                    floatingLicense = null;
                                } else
                                {
                                    System.out.println("returned license id: "+licenseId+", given license id to client: "+floatingLicense.licenseForClient.licenseId);
                                    System.out.println("returned license id length: "+licenseId.length()+", given license id length to client: "+floatingLicense.licenseForClient.licenseId.length());
                                    String s = "Problem, the received licenseId does not match with the one given to the client! What to do? Throw error? Send error to client? Or ignore? Can it occur? Propably not, but if it does what then?";
                                }
                            } else
                            {
                                String ToDo10 = "throw error? readed does not match protocol";
                            }
                        } else
                        {
                            System.out.println("mag niet gebeuren, want wordt al opgevangen in requestLicense case. Dus licenseData moet != null zijn. Anders error gooien?");
                            String s = "Wat te doen als licenseData claimed null is? Error sturen naar client? Of in server error gooien? Of gewoon negeren?";
                        }
                    break;
                    case RequestCommuteLicense:
                        System.out.println("client requested commute license, licenseKeyClaimed licenseData status: "+(licenseKeyClaimed!=null ? licenseKeyClaimed.getLicenseStatus() : null));
                        // Commuting needs a claimed license that is still Valid; otherwise no
                        // reply is sent.
                        if (licenseKeyClaimed!=null && licenseKeyClaimed.getLicenseStatus()==URILicenseData.LicenseStatus.Valid)
                        {
                            socket.socketWrite(SocketHeaderMessages.RequestCommuteTime);
                        } else
                        {
                            System.out.println("mag niet gebeuren, er moet reeds een license geclaimed zijn opdate deze gecommute kan worden. Tenzij geclaimde license niet meer valid is!");
                            String s = "mag niet gebeuren. Er moet een license geclaimed zijn opdat deze gecommute kan worden. Schrijf naar error file? of stuur error over socket? En indie niet mogelijk schrijf dan naar error file?";
                        }
                    break;
                    case SendCommuteTime:
                        System.out.println("client sended commute time");
                        Date commuteUntil = null;
                        objReaded = socket.socketRead();
                        // The commute end arrives as milliseconds since the epoch, sent as a Long.
                        if (objReaded instanceof Long)
                        {
                            commuteUntil = new Date();
                            commuteUntil.setTime((long) objReaded);
                            
                            // de server bepaalt de maximaal toegestane commute datum; een latere datum wordt daartoe ingekort
                            Calendar calendarNow = Calendar.getInstance();
                            // Calendar.add with DAY_OF_WEEK moves the date by whole days. Example:
                            // with 7 max commute days, a request for 30 days from now is cut to
                            // now plus 7 days, while a request for 3 days is kept as sent.
                            calendarNow.add(Calendar.DAY_OF_WEEK, client.getMaxCommuteDays());
                            Date maxCommuteDateForClient = calendarNow.getTime();
                            if (maxCommuteDateForClient.before(commuteUntil))
                            {
                                commuteUntil=maxCommuteDateForClient;
                            }
                            // The bundle is kept until the client acknowledges it with
                            // CommutedLicenseReceived. If the connection ends first, the finally
                            // block releases it.
                            commutedLicenseBundleForCLient = PririTixContribution.commuteLicense(licenseKeyClaimed,client,commuteUntil);
                            byte[] contentCommutedLicenseBundle = ISee_Ui_FloatingLicense.convertCommutedLicenseClassToByteArray(commutedLicenseBundleForCLient);
                            socket.socketWrite(SocketHeaderMessages.SendCommutedLicense);
                            socket.socketWrite(contentCommutedLicenseBundle);
                        } else
                        {
                            String ToDo10 = "throw error? readed does not match protocol";
                        }
                    break;
                    case CommutedLicenseReceived:
                        System.out.println("client sended confirmation of received commuted license");
                        if (commutedLicenseBundleForCLient!=null)
                        {
                            String licenseIdCommuted = null;
                            objReaded = socket.socketRead();
                            if (objReaded instanceof String)
                            {
                                licenseIdCommuted = (String) objReaded;
                                System.out.println("licenseId commuted: "+licenseIdCommuted);
                                // A matching id means the commute took effect, so the claim is
                                // dropped here and is not released by the finally block. A
                                // different id makes the server release the commuted bundle.
                                if (!licenseIdCommuted.equals(licenseKeyClaimed.getLicenseId()))
                                {
                                    PririTixContribution.releaseCommutedLicense(commutedLicenseBundleForCLient,client);
                                } 
                                // Both are cleared in either case, so the connection holds no
                                // license afterwards.
                                commutedLicenseBundleForCLient=null;
                                licenseKeyClaimed=null;
                            } else
                            {
                                String ToDo10 = "throw error? readed does not match protocol";
                            }
                        } else
                        {
                            System.out.println("mag niet gebeuren. Dus commutedLicenseBundle moet != null zijn. Anders error gooien?");
                            String s = "Wat te doen als commutedLicenseBundle null is? Error sturen naar client? Of in server error gooien? Of gewoon negeren?";
                        }
                    break;
                    case ReleaseLicense:
                        System.out.println("client released used license");
                        String licenseId = null;
                        objReaded = socket.socketRead();
                        if (objReaded instanceof String)
                        {
                            licenseId = (String) objReaded;
                            // The release happens only when the id matches the license this
                            // connection claimed; a mismatched id, or no claim at all, changes
                            // nothing.
                            if (licenseKeyClaimed!=null && licenseKeyClaimed.getLicenseId().equals(licenseId))
                            {
                                PririTixContribution.releaseLicense(licenseKeyClaimed,client);
                                licenseKeyClaimed=null;
                            } else
                            {
                                System.out.println("of this.licenseKeyClaimed == null: "+(licenseKeyClaimed==null));
                                if (licenseKeyClaimed!=null)
                                    System.out.println("of !this.licenseKeyClaimed.licenseData.licenseId.equals(licenseId): "+(!licenseKeyClaimed.getLicenseId().equals(licenseId)));
                                String toDo2 = "Wat te doen als licenseData claimed null is? Error sturen naar client? Of in server error gooien? Of gewoon negeren?";
                                String s = "Wat te doen als licenseId doorgestuurd verschillend is?? Kan dat wel gebeuren?? => Ja als er een bug is in code => throw error? Of send error code to client?";
                            }
                        } else
                        {
                            String ToDo10 = "throw error? readed does not match protocol";
                        }
                    break;
                    case ReleaseCommutedLicense:
                        System.out.println("client released commuted license");
                        byte[] readedCommutedLicense = null;
                        objReaded = socket.socketRead();
                        if (objReaded instanceof byte[])
                        {
                            readedCommutedLicense = (byte[]) objReaded;
                            String licenseIdReleased=null;
                            try
                            {
                                // The client returns the whole commuted bundle rather than just an
                                // id, and the server answers with the id it released.
                                CommutedLicense commutedLicenseBundle = ISee_Ui_FloatingLicense.convertCommutedLicenseByteArrayToClass(readedCommutedLicense);
                                licenseIdReleased = PririTixContribution.releaseCommutedLicense(commutedLicenseBundle,client);
                                System.out.println("licenseIdReleased: "+licenseIdReleased);
                            } catch(Exception e)
                            {
                                throw e;
                            }
                            finally
                            {
                                // Written in finally, so the reply is attempted even when
                                // conversion or release throws.
                                socket.socketWrite(SocketHeaderMessages.CommutedLicenseReceived);
                                socket.socketWrite(licenseIdReleased);
                            }
                        } else
                        {
                            String ToDo10 = "throw error? and close socket. readed does not match protocol";
                        }
                    break;
                    default:
                        String s = "unknown header. Error teruggeven? Of hier error throwen? Mogelijks ook het geval wanneer de communicatie stil ligt?";
                }
            }
        }
        catch (EOFException e)
        {
            // verbinding afgesloten door de client
        } catch (IOException e)
        {
            // An IOException on an already-closed socket follows a deliberate close, from the
            // time-out check or from the server stopping, so it is not printed.
            if (!this.socket.isClosed())
            {
                String toDo2 = "Indien een niet sluit error optreedt, moet error gegooid worden? Of gestuurd worden naar client?? => of schrijf naar file?";
                e.printStackTrace();
            }
        }
        finally
        {
            if (this.client!=null)
            {
                // Recorded for each client that identified itself, however the connection ended.
                this.client.setLastConnectedDate(new Date());
            }
            // A commuted bundle that was sent but not acknowledged is released. The claim is
            // cleared with it, so the next step does not also release the plain license.
            if (commutedLicenseBundleForCLient!=null)
            {
                PririTixContribution.releaseCommutedLicense(commutedLicenseBundleForCLient,client);
                commutedLicenseBundleForCLient=null;
                licenseKeyClaimed=null;
            }
            // A license still claimed when the connection ends is released, so a closed connection
            // does not keep holding it.
            if (this.licenseKeyClaimed!=null)
            {
                PririTixContribution.releaseLicense(licenseKeyClaimed,client);
                this.licenseKeyClaimed=null;
            }
            try
            {
                // The socket may already be closed; errors here are ignored because the connection
                // is finished anyway.
                if (this.socket!=null)
                    this.socket.close();
                this.socket = null;
            } catch (IOException e)
            {
            }
            
        }
    }
}
