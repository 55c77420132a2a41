/*
 * Opens SNMPv3 sessions. The constructor first discovers the agent's engine id by sending an empty
 * get as a default user. It then registers or checks the named user in Usm for the chosen security
 * level and localizes keys against that learned engine id. Finally it learns the engine boots and
 * time with only the authentication flag set. Engine discovery must come before key localization,
 * because every key is built from sip.engineID.value. The open overloads fill in defaults and
 * reach the constructor, and send stamps the session size and the msgID onto each PDU.
 */
package com.syrerio.snmp;

import com.syrerio.snmp.data.Hex;
import com.syrerio.snmp.data.OctetString;

/**
	SnmpV3Session

	Objects of this class are used for sending, waiting for, and
	receiving SNMPv3 packets.
*/


public class SnmpV3Session extends SnmpSession
		
{
      private static final String COPYRIGHT =
      "\nLicensed Materials - Property of Sample Systems\n\n5698-TKS\n\nCopyright Sample Systems 1999, 2001 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Systems.\n";


  /* msgSecurityModel Values */
  public static final int DEFAULT_MAXMSGSIZE = 1472;

  /**
   * Security level passed to the constructor: 1 means no authentication, 2 means authentication
   * only, 3 means authentication and privacy. Any other value reaches the switch default, which
   * only logs the value and registers a user with protocols 0.
   */
  public static final int NOAUTH_NOPRIV_MSGSECURITYMODEL = 0x01;
  public static final int AUTH_NOPRIV_MSGSECURITYMODEL   = 0x02;
  public static final int AUTH_PRIV_MSGSECURITYMODEL     = 0x03;

  /**
   * The default level is authentication with privacy.
   */
  public static final int DEFAULT_MSGSECURITYMODEL      =  0x03;

  /* msgFlags bits */

                                                   /* ........ ........ ........ .....x.. Reportable */
                                                   /* ........ ........ ........ ......x. Privacy */
                                                   /* ........ ........ ........ .......x Authenticated */


  public static final byte AUTH_BIT         = (byte)0x01;
  /**
   * msgFlags bits; the levels below are built by OR-ing them together.
   */
  public static final byte PRIV_BIT         = (byte)0x02;
  public static final byte REPORTABLE_BIT   = (byte)0x04;


  public static final byte NOAUTH_NOPRIV    = (byte)( 0x00 );
  public static final byte AUTH_NOPRIV      = (byte)( 0x00 | AUTH_BIT );
  /**
   * Worked example: 0x01 | 0x02 gives 0x03.
   */
  public static final byte AUTH_PRIV        = (byte)( 0x00 | AUTH_BIT | PRIV_BIT );


  /*  msgSecurityParameters Values  */
  public static final OctetString DEFAULT_MSGSECURITYPARAMETERS = new OctetString("302D040C00000002000000000943DE620201000201000407696E697469616C040C0000000000000000000000000400");          //TLV

  public static final OctetString DEFAULT_CONTEXTENGINEID       = new OctetString("00000002000000000943DE62");          //Hex string

  public static final OctetString DEFAULT_CONTEXTNAME           = new OctetString("");

  /* msgMaxSize Values */
  public int msgMaxSize;


  /** Default user name
   */
   public static final String DEFAULT_USER_NAME = "initial";
  /** Default user password
   */
   public static final String DEFAULT_USER_PASSWORD = "maplesyrup";

 /** Default Authentication Protocol
   *   Set to 1 for MD5.
   */

    public static final int DEFAULT_AUTH_PROTOCOL = 1;

   /** Default Privacy Protocol
   * set to 0 for None.
   */

    public static final int DEFAULT_PRIV_PROTOCOL = 0;


  /**
   * Only msgMaxSize is copied here; everything else is left to the superclass copy.
   */
  protected SnmpV3Session (SnmpV3Session s)
  {
	  super (s);

          this.msgMaxSize = s.msgMaxSize ;
  }

/** Use SnmpV3Session.open, not this constructor
 */
  protected SnmpV3Session (String hostname, int version,
		  int timeout, int retries, int maxMsgSize,
                  int msgsecuritymodel, OctetString engineID,
		  OctetString contextName,
		  String userName, String userPassword,
                  OctetString authKey, OctetString encryptKey,
		  boolean delayKeys, int authProtocol, int encryptionProtocol,
		  SnmpSocket socket)
                         throws Exception
	
  {
     // Community strings are passed empty because v3 does not use them.
     super (hostname, "", "", version, timeout, retries, socket);


          this.msgMaxSize = maxMsgSize;

	  // securityInfo must be assigned before learnTimerValues runs, because that method casts
	  // securityInfo to V3SessionInfo.
	  V3SessionInfo sip = new V3SessionInfo();
	  securityInfo = sip;

	  if (userName == null)
	      throw new Exception ("SnmpV3Session: userName required");

	 if ((msgsecuritymodel != NOAUTH_NOPRIV_MSGSECURITYMODEL) &&
	     (userPassword == null) && (authKey == null))
	     sip.version = 3;

         sip.engineID = engineID;

	 if (contextName != null)
	     sip.contextName = contextName;



	  // The model is set to 3 whatever security level was requested.
	  sip.msgSecurityModel = 3;		// msgSecurityModel required for V3 PDU initial information
	  sip.localTimers = new SnmpV3Timers(0,0);


	  boolean syncInfoNeeded = true;

          SnmpV3Timers aV3Timers = new SnmpV3Timers(0,0);
	  // Discovery uses the default user name with protocols 0, an empty engine id and zero timers.
	  User anInitialUser = new User(DEFAULT_USER_NAME.getBytes(), 0, 0);

	  SnmpV3SecParams anInitialV3SecurityParameters =
	      new SnmpV3SecParams(anInitialUser,
						       "".getBytes(),
						       aV3Timers);	// first thing to do is to determine the engineID
	  sip.securityData = anInitialV3SecurityParameters;

	  sip.engineID = new OctetString ("");
	  sip.contextName = new OctetString ("");

         // This call takes care of the initial setting of the engine ID
 	 learnEngineId(sip, anInitialUser, aV3Timers);

	 User user = null;

	  // switch 1 - Set authentication and privacy proto levels
	  switch (msgsecuritymodel) {

	  // No authentication: replay is allowed, no engines are created and no timer sync follows.
	  case NOAUTH_NOPRIV_MSGSECURITYMODEL:
	       canReplayMessages = true;

	       sip.msgFlags  = NOAUTH_NOPRIV;
	       int aAuthProtocol =  0;
	        int anEncryptionProtocol = 0;

	       user = Usm.fetchUser(userName.getBytes());

	       if (user == null) {
		   user = new User(userName.getBytes(), aAuthProtocol, anEncryptionProtocol);
		   Usm.addUser(user);
	       }

	       else {
		   // An existing user must match the requested protocols. For example, a registered user
		   // with auth protocol 1 asked for here with 0 causes a throw.
		   if ((aAuthProtocol != user.getAuthProtocol()) || (anEncryptionProtocol != user.getPrivProtocol()))
                      throw new Exception ("SnmpV3Session: user definitions do not match");
	       }


         sip.authEngine = null;
	 sip.privEngine = null;

         syncInfoNeeded = false;
	 break;

         case AUTH_NOPRIV_MSGSECURITYMODEL:
	     canReplayMessages = false;
	     sip.msgFlags  = AUTH_NOPRIV;
	     SnmpLKey theAuthLKey = null;
	      anEncryptionProtocol = 0;

	      // An auth protocol of 0 is replaced by 1 (MD5) so that authentication can still run.
	      if (authProtocol == 0) {
		  System.out.println("SnmpV3Session:Session.open called with Auth/noPriv but specified noAuth protocol. Choosing MD-5");
		  authProtocol = 1;
	      }

	      user = Usm.fetchUser(userName.getBytes());

	      if (user == null) {
		   user = new User(userName.getBytes(), authProtocol, anEncryptionProtocol);
		   Usm.addUser(user);
	      }

	      else {
		   if ((authProtocol != user.getAuthProtocol()) || (anEncryptionProtocol != user.getPrivProtocol()))  {
                      throw new Exception ("SnmpV3Session: user definitions do not match");
               }
	      }


	      // The password is used only when no authKey is given. Any protocol other than 1 produces
	      // a SHA key, so both 2 and 7 select SHA.
	      if (userPassword != null && authKey == null) {

		   if  ( authProtocol == 1 )  // MD5
		       theAuthLKey = new SnmpMD5LKey(userPassword, sip.engineID.value);
		  else {
		       theAuthLKey = new SnmpShaLKey(userPassword, sip.engineID.value);
	       }
               }

	      else {
		      if (authKey != null) {

			  // With delayKeys the key is left null, and that null is what gets added to the user
			  // below.
			  if (delayKeys)
			      theAuthLKey = null;
                           else {
			      if (authProtocol == 1)
				  theAuthLKey = new SnmpMD5LKey(authKey.value, sip.engineID.value);
			      else
				  theAuthLKey = new SnmpShaLKey(authKey.value, sip.engineID.value);
			  }

		      }
		      else {
		          throw new Exception ("SnmpV3Session:AuthNoPriv security requires a password or key");
		      }
	     }

	      user.addAuthLKey (theAuthLKey);

              // Usm creates the engine that later signs and checks messages for this session.
              sip.authEngine = Usm.createAuthEngine(authProtocol);
	      sip.privEngine = null;

	     break;

        case AUTH_PRIV_MSGSECURITYMODEL:
	     canReplayMessages = false;
	     sip.msgFlags  = AUTH_PRIV;
	      theAuthLKey = null;
	     SnmpLKey thePrivLKey = null;


	      if (authProtocol == 0) {
		  System.out.println("SnmpV3Session:Session.open called with Auth/Priv but specified noAuth protocol. Choosing MD-5");
		  authProtocol = 1;
	      }

	       // An encryption protocol of 0 is replaced by 1 so that privacy can still run.
	       if (encryptionProtocol == 0) {
		  System.out.println("SnmpV3Session:Session.open called with Auth/Priv but specified noPriv protocol. Choosing DES");
		  encryptionProtocol = 1;
	       }

	       user = Usm.fetchUser(userName.getBytes());

	      if (user == null) {
		  user = new User(userName.getBytes(), authProtocol, encryptionProtocol);
		  Usm.addUser(user);
	      }

	      else {
	          if ((authProtocol != user.getAuthProtocol()) || (encryptionProtocol != user.getPrivProtocol()))  {
                     throw new Exception ("SnmpV3Session: user definitions do not match");
              }
	      }

	      // If either key is missing, the password path runs, and one localized key object serves
	      // for both authentication and privacy.
	      if (userPassword != null && (authKey == null || encryptKey == null)) {

		  if (authProtocol == 1) {  // MD5
		       theAuthLKey = new SnmpMD5LKey(userPassword, sip.engineID.value);
		       thePrivLKey = theAuthLKey;
		  }
		  else {
		       theAuthLKey = new SnmpShaLKey(userPassword, sip.engineID.value);
		       thePrivLKey = theAuthLKey;
		  }
	     }
	      else {
		      // Both keys are needed together; passing only one key with no password throws.
		      if (authKey != null && encryptKey != null) {

			  if (delayKeys) {
			      theAuthLKey = null;
			      thePrivLKey = null;
                          } else {

			      if (authProtocol == 1) {
                                   theAuthLKey = new SnmpMD5LKey(authKey.value, sip.engineID.value);
		                   thePrivLKey = new SnmpMD5LKey(encryptKey.value, sip.engineID.value);
			      }
			      else {
		                   theAuthLKey = new SnmpShaLKey(authKey.value, sip.engineID.value);
	       			   thePrivLKey = new SnmpShaLKey(encryptKey.value, sip.engineID.value);
			      }
			  }
		      }

		      else
		           throw new Exception ("SnmpV3Session:AuthNoPriv security requires a password or key");
	     }

	      user.addAuthLKey (theAuthLKey);
	      user.addPrivLKey (thePrivLKey);

	      sip.authEngine = Usm.createAuthEngine (authProtocol);
	      sip.privEngine = Usm.createPrivEngine (encryptionProtocol);

	     break;

	  // An illegal level does not throw. msgFlags and the engines are left unset, and
	  // syncInfoNeeded stays true.
	  default:
                user = new User(userName.getBytes(), 0, 0);
		Usm.addUser(user);
	  	System.out.println ("SnmpV3Session:constructor:msgSecurityModel is illegal:" + msgsecuritymodel);
	  } // end of switch1 - Set authentication and privacy proto levels

	  // At this point we have:
	  // a)  contextName -
	  // b)  authEngine
	  // c)  privEngine
	  // d)  canReplayMessage
	  // e)  the user encapsulated
	  // f)  the engineID
	  // We need to learn the timers here

	   aV3Timers = new SnmpV3Timers(0,0);
	   // The security parameters are rebuilt for the real user and the learned engine id, with
	   // fresh zero timers.
	   sip.securityData = new SnmpV3SecParams(user,sip.engineID.value, aV3Timers);

	   // The requested flags are saved while timers are learned with authentication only, then
	   // restored. For example, 0x03 becomes 0x01 during learning and is 0x03 again afterwards.
	   byte remFlags = sip.msgFlags;
	   sip.msgFlags = AUTH_NOPRIV;
           // the timers are learned with the authentication flag only
	     if (syncInfoNeeded)
	        learnTimerValues();

	   sip.msgFlags = remFlags;


     if (SnmpV1API.isTracing())
          SnmpV1API.trace("SnmpV3Session: Session establishement completed");
    }


  /** Sends an empty get request and learns the engine ID from the
   *  security parameters of the response.
   */
  private void learnEngineId(V3SessionInfo sip, User user, SnmpV3Timers anInitialV3Timers) {

     if (SnmpV1API.isTracing())
          SnmpV1API.trace("SnmpV3Session: learning initial info for V3 session ...");

      // The default PDU carries no varbinds; operation 0 is used as the get request.
      SnmpV3PDU  snmpv3GetRequest = new SnmpV3PDU();

      snmpv3GetRequest.operation = 0;


      SnmpV3PDU snmpv3GetResponse = send(snmpv3GetRequest);


      // The empty if body means a null or empty response is ignored, and the engine id keeps its
      // previous value.
      if (snmpv3GetResponse == null || snmpv3GetResponse.get_vb_count() <= 0);

      else {
	 if (snmpv3GetResponse.firstVarBind() != null) {
              // The learned id is written to both the security parameters and sip.engineID, which
              // key localization reads.
              sip.securityData.setMessageEngineId (snmpv3GetResponse.msgSecurityParameters.getMessageEngineId());

	      if (SnmpV1API.isTracing())
               SnmpV1API.trace("SnmpV3Session: contextEngineID learned is:" + Hex.toString(snmpv3GetResponse.contextEngineID.value));

              sip.engineID = new OctetString(snmpv3GetResponse.msgSecurityParameters.getMessageEngineId());

          }
	 		else
				System.out.println ("SnmpV3Session: empty var bind list in report 1");
      }
    }

/**
 * Sends an empty get with the MAC zeroed and copies the agent's boots and time into a new timer
 * object held by the session's security parameters. A null or empty response leaves the timers at
 * zero.
 */
private void learnTimerValues() {

    SnmpV3PDU  snmpv3PDU = new SnmpV3PDU();
    ((V3SessionInfo)securityInfo).securityData.zeroizeMAC();

    snmpv3PDU.operation = 0;

    SnmpV3PDU snmpv3GetResponse = send(snmpv3PDU);


      if (snmpv3GetResponse == null || snmpv3GetResponse.get_vb_count() <= 0);

      else {
	 if (snmpv3GetResponse.firstVarBind() != null) {

	     SnmpV3Timers messageTimers = snmpv3GetResponse.msgSecurityParameters.getMessageTimers();
	     ((V3SessionInfo)securityInfo).securityData.setMessageTimers(new SnmpV3Timers(messageTimers.getEngineBoots(), messageTimers.getEngineTime()));
         if (SnmpV1API.isTracing())
               SnmpV1API.trace("SnmpV3Session: timer values are:" + messageTimers.getEngineBoots() + ", " + messageTimers.getEngineTime());

          }
      }
}

    /**
     * Uses version 3, a timeout of 1000, DEFAULT_MAXMSGSIZE, security level 3 and the default
     * context values.
     */
    public static SnmpV3Session open(String hostname, int retries)
    throws SnmpUnknownHostException, SnmpSocketException, Exception {

	    return open(hostname, 3, 1000, retries, DEFAULT_MAXMSGSIZE, DEFAULT_MSGSECURITYMODEL, DEFAULT_CONTEXTENGINEID, DEFAULT_CONTEXTNAME);
    }



  /**
   * Same as the two-argument form, but the caller supplies the size, security level and context
   * values.
   */
  public static SnmpV3Session open(String hostname,
                                                        int retries,
							int maxsize,
							int msgsecmodel,
							OctetString ctxengId,
							OctetString ctxName)
  throws SnmpUnknownHostException, SnmpSocketException, Exception {

	  return open (hostname, 3, 1000, retries, maxsize, msgsecmodel, ctxengId, ctxName);
  }


  public static SnmpV3Session open(String hostname, int version, int timeout, int retries, int maxsize, int msgsecmodel,
				OctetString ctxengId, OctetString ctxName)
 	 throws SnmpUnknownHostException, SnmpSocketException, Exception
   {
         // Fills in the default user, password, auth protocol 1 and priv protocol 0.
         return open(hostname, version, timeout, retries,maxsize, msgsecmodel, ctxengId, ctxName, DEFAULT_USER_NAME, 
                             DEFAULT_USER_PASSWORD, DEFAULT_AUTH_PROTOCOL, DEFAULT_PRIV_PROTOCOL);
  }


 public static SnmpV3Session open(String hostname,
                                 int version,
			         int timeout,
			         int retries,
			         int maxsize,
			         int msgsecmodel,
				 OctetString ctxengId,
				 OctetString ctxName,
			         String username,
		                 String password,
				 int authProto,
			         int encryptionProto )
  throws SnmpUnknownHostException, SnmpSocketException, Exception {

        // Returns null instead of throwing when the hostname fails validation.
        if (!SnmpSession.validateInfo(hostname))
                return null;

         // No keys are passed and delayKeys is false, so keys come from the password.
         return new SnmpV3Session(hostname, version, timeout, retries, maxsize, msgsecmodel, 
                                  ctxengId, ctxName,username, password, null,null, false, authProto, encryptionProto, SnmpSocket.getSocket (hostname));
 }

 public static SnmpV3Session open(String hostname,
                                 int version,
			         int timeout,
			         int retries,
			         int maxsize,
			         int msgsecmodel,
				 OctetString ctxengId,
				 OctetString ctxName,
			         String username,
		                 String password,
		                 OctetString authKey,
		                 OctetString privKey,
		                 boolean delayKeys,
		                 int authProto,
			         int encryptionProto )
  throws SnmpUnknownHostException, SnmpSocketException, Exception {

        // Returns null instead of throwing when the hostname fails validation.
        if (!SnmpSession.validateInfo(hostname))
                return null;

         // Passes the caller's keys and delayKeys through, so key localization can be deferred.
         return new SnmpV3Session(hostname, version, timeout, retries, maxsize, msgsecmodel, 
                                  ctxengId, ctxName,username, password, authKey,privKey, delayKeys, authProto, encryptionProto, SnmpSocket.getSocket (hostname));
 }


   /**
    * Always returns fixed text, because v3 sessions have no community name.
    */
   public  String getCommName() {
	   return "V3 Sessions do not have communityNames";
   }


   public String getSetCommName(){
       return "V3 Sessions do not have communityNames";
   }




  /**
   * A new OctetString is built from ctxName before it is stored, rather than storing the caller's
   * object.
   */
  public void setContextName(OctetString ctxName) {
      	((V3SessionInfo)securityInfo).contextName = new OctetString(ctxName);
  }


 public SnmpV3PDU send(SnmpV3PDU pdu)
  {

     // The session size overrides whatever the PDU held, such as the 1492 set by the no-argument
     // PDU constructor.
     pdu.msgMaxSize = msgMaxSize;
     // msgID is made equal to requestId, so SnmpV3PDU.getCorrelatorValue returns the request id.
     pdu.msgID = pdu.requestId;

     return (SnmpV3PDU) super.send(pdu);

  }


   /**
    * The new PDU keeps msgMaxSize 1492 until send replaces it.
    */
   public SnmpPDU makePDU() {
	   return new SnmpV3PDU();
   }



      public SnmpPDU makePDU(SnmpV3PDU p) {
             return new SnmpV3PDU(p);
      }


      public SnmpPDU decodeMessage (byte[] tbuf , int tlen) {
	      // Decoding goes through SnmpAsn1 with this session passed in.
	      return SnmpAsn1.decodeV3PDU(tbuf, tlen, this);
      }
}
