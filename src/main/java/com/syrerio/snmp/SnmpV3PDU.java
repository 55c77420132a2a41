package com.syrerio.snmp;

import com.syrerio.snmp.data.OID;
import com.syrerio.snmp.data.OctetString;

import java.io.Serializable;
import java.util.Vector;

/**
 * SNMPv3 Protocol Data Unit
 * Contains the fields which make up an SNMPv3 request
 * or response which were not in SNMPv1 or v2c.
 *
 * @see      	com.syrerio.snmp.SnmpSession
 * @see      	com.syrerio.snmp.SnmpV3Session
 * @see         com.syrerio.snmp.V3SessionInfo
 */


public class SnmpV3PDU extends SnmpV2PDU implements Serializable
		
{
      /**
       * Adds the SNMPv3 header fields (msgID, msgMaxSize, security parameters, context engine ID)
       * to a v2 PDU.
       */
      private static final String COPYRIGHT =
      "\nLicensed Materials - Property of Sample Systems\n\n5698-TKS\n\nCopyright Sample Systems 1999, 2001 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Systems.\n";

        //
        // OIDs for V3 Counters
        //


      public final static OID unsupportedSecLevels = new OID("1.3.6.1.6.3.15.1.1.1.0");    // The total number of packets received by the SNMP engine which were dropped because they requested a securityLevel that was unknown to the SNMP engine or otherwise unavailable.
      /**
       * These counter OIDs are the objects a report PDU carries when a message was dropped by the
       * security subsystem.
       */
      public final static OID notInTimeWindows     = new OID("1.3.6.1.6.3.15.1.1.2.0");    // The total number of packets received by the SNMP engine which were dropped because they appeared outside of the authoritative SNMP engine's window.
      public final static OID unknownUserNames     = new OID("1.3.6.1.6.3.15.1.1.3.0");       // The total number of packets received by the SNMP engine which were dropped because they referenced a user that was not known to the SNMP engine.
      public final static OID unknownEngineIDs     = new OID("1.3.6.1.6.3.15.1.1.4.0");       // The total number of packets received by the SNMP engine which were dropped because they referenced an snmpEngineID that was not known to the SNMP engine.
      public final static OID wrongDigests         = new OID("1.3.6.1.6.3.15.1.1.5.0");       // The total number of packets received by the SNMP engine which were dropped because they didn't contain the expected digest value.
      public final static OID decryptionErrors     = new OID("1.3.6.1.6.3.15.1.1.6.0");       // The total number of packets received by the SNMP engine which were dropped because they could not be decrypted.


              /**
               * Class bits of an ASN.1 identifier octet; each syntax tag below ORs a class, a form
               * and a tag number.
               */
              protected static final byte ASN_UNIVERSAL                   = (byte)0X00;
              protected static final byte ASN_APPLICATION                 = (byte)0X40;
              protected static final byte ASN_CONTEXT                     = (byte)0X80;
              protected static final byte ASN_PRIVATE                     = (byte)0XC0;

              protected static final byte ASN_PRIMITIVE                   = (byte)0x00;
              protected static final byte ASN_CONSTRUCTOR                 = (byte)0x20;

              /**
               * Tag 0x02 under universal class, so INT and INT32 encode to the same byte, 0x02.
               */
              protected static final byte SNMP_SYNTAX_INT                 = (byte)( ASN_UNIVERSAL   | ASN_PRIMITIVE | 0x02  );
              protected static final byte SNMP_SYNTAX_BITS                = (byte)( ASN_UNIVERSAL   | ASN_PRIMITIVE | 0x03  );
              protected static final byte SNMP_SYNTAX_OCTETS              = (byte)( ASN_UNIVERSAL   | ASN_PRIMITIVE | 0x04  );
              protected static final byte SNMP_SYNTAX_NULL                = (byte)( ASN_UNIVERSAL   | ASN_PRIMITIVE | 0x05  );
              protected static final byte SNMP_SYNTAX_OID                 = (byte)( ASN_UNIVERSAL   | ASN_PRIMITIVE | 0x06  );
              protected static final byte SNMP_SYNTAX_INT32               = (byte)( ASN_UNIVERSAL   | ASN_PRIMITIVE | 0x02  );
              /**
               * Application class 0x40 with tag 0: IpAddress encodes as 0x40; Counter64 as 0x46.
               */
              protected static final byte SNMP_SYNTAX_IPADDR              = (byte)( ASN_APPLICATION | ASN_PRIMITIVE | 0x00  );
              protected static final byte SNMP_SYNTAX_CNTR32              = (byte)( ASN_APPLICATION | ASN_PRIMITIVE | 0x01  );
              protected static final byte SNMP_SYNTAX_GAUGE32             = (byte)( ASN_APPLICATION | ASN_PRIMITIVE | 0x02  );
              protected static final byte SNMP_SYNTAX_TIMETICKS           = (byte)( ASN_APPLICATION | ASN_PRIMITIVE | 0x03  );
              protected static final byte SNMP_SYNTAX_OPAQUE              = (byte)( ASN_APPLICATION | ASN_PRIMITIVE | 0x04  );
              protected static final byte SNMP_SYNTAX_CNTR64              = (byte)( ASN_APPLICATION | ASN_PRIMITIVE | 0x06  );
              protected static final byte SNMP_SYNTAX_UINT32              = (byte)( ASN_APPLICATION | ASN_PRIMITIVE | 0x07  );

       		  /**
       		   * Context class 0x80: these exception values encode as 0x80, 0x81 and 0x82.
       		   */
       		  public static final byte SNMP_SYNTAX_NOSUCHOBJECT        = (byte)( ASN_CONTEXT | ASN_PRIMITIVE | 0x00 );
              public static final byte SNMP_SYNTAX_NOSUCHINSTANCE      = (byte)( ASN_CONTEXT | ASN_PRIMITIVE	| 0x01 );
              public static final byte SNMP_SYNTAX_ENDOFMIBVIEW        = (byte)( ASN_CONTEXT | ASN_PRIMITIVE	| 0x02 );

 /* Additional V3PDU fields */
     public int msgID;

     public int msgMaxSize;

     public SnmpV3SecParams msgSecurityParameters = null;

     public OctetString contextEngineID;          //Hex string

    /** V3 PDUs should be constructed via a call to 
     * SnmpV3Session.makePDU.
     */
	protected SnmpV3PDU ()
	{super ();
	 msgID = 0;
	 // Default payload size; the session's send overwrites it with its own msgMaxSize.
	 msgMaxSize = 1492;		// Will be updated by V3Session
	}

	/**
	 * The Vector argument is not used, and msgMaxSize starts at 0 here, unlike the no-argument
	 * form.
	 */
	protected SnmpV3PDU (Vector v)
	{super ();
	 msgID = 0;
	 msgMaxSize = 0;
	}


        /**
         * Only the message ID and maximum size are stored; the other arguments are not kept.
         */
        protected SnmpV3PDU(int id,
			 int msgsize,
			 byte msgsecuritymodel,
			 int reqid, 
			 OctetString engid,
			 OctetString ctxengid,
			 OctetString ctx,
			 Vector varbinds)
    {
      super();

      msgID = id;                              
      msgMaxSize = msgsize;
    }

        /**
     * Copies the fields of the given PDU; the security parameters are shared.
     */
    protected SnmpV3PDU(SnmpV3PDU target) {

       super(target);

	  this.msgID = target.msgID;
	  this.msgMaxSize = target.msgMaxSize;
	  this.msgSecurityParameters = target.msgSecurityParameters;
          this.contextEngineID = target.contextEngineID;

    }


     /**
      * Copies the argument, not this PDU.
      */
     public SnmpV3PDU clone(SnmpV3PDU target) {
 	  return new SnmpV3PDU(target);
     }

/**
     * Return a String form of a V3 PDU.
     */

					
    public String toString() {
	
     StringBuffer pduInfo = new StringBuffer("Version = 3 ");
     pduInfo.append("operation=");
     pduInfo.append(operationString[operation]);
     pduInfo.append(" msgID=");
     pduInfo.append(msgID);

     // Error status 100 marks a timeout; the remaining fields carry nothing, so output stops after
     // the msgID.
     if (errorStatus == 100){  // timeout
	 pduInfo.append(", TIMEOUT"); // rest fields are empty
	return pduInfo.toString();
    }
    pduInfo.append(" maxMsgSize=");
    pduInfo.append(msgMaxSize);

    // Security parameters are printed only when the API flag allows it and they are present.
    if (SnmpV1API.exposeSecurityInfo && msgSecurityParameters != null){
         pduInfo.append("SecParams:");
	 pduInfo.append(msgSecurityParameters.toString());
    }
  
    pduInfo.append(" requestId=");
    pduInfo.append(requestId);
    pduInfo.append(" correlator=");
    pduInfo.append(correlator);
    
    // Operation 4 reuses the error fields as non-repeaters and max-repetitions, so those are
    // printed instead.
    if (operation == 4){  // bulk request
	  pduInfo.append("non repeaters = " + nonRepeaters);
	  pduInfo.append(" , maxRepetitions = " + maxRepetitions);
    }
    else {
	// An error status outside the name table throws on lookup, and then the raw number is printed.
	try{
	    pduInfo.append("error status = " + errorStatusString[errorStatus] );
	} catch (Exception e) { // in case of unknown error status
	    pduInfo.append("error status = " + errorStatus);
	}
	pduInfo.append(" , error index = " +  errorIndex);	
    }
    
    int numbVarBinds = varBindList.size();
    
    for (int i = 0; i < numbVarBinds; i++) {
          // errorIndex is 1-based; index 2 marks the varbind at position 1 with an arrow, and 0
          // marks none.
          if (errorIndex > 0 && errorIndex-1 == i)
	       pduInfo.append("\n => " + varBindList.elementAt(i));
	  else pduInfo.append("\n    " + varBindList.elementAt(i));
    }
    return pduInfo.toString();

}//end toString



/**
     * Return error status, if any.  Gets errorStatus field.
     */

public int get_error_status () {
    return(errorStatus);
}


/**
     * Set error status.  Sets errorStatus field.
     */

public void set_error_status (int status) {
    errorStatus = status;
}


/**
     * Clear error status. Sets errorStatus to 0.
     */

public void clear_error_status () {
    errorStatus = 0;
}


/**
     * Get error index in varbinds, if any.  Gets errorIndex field.
     */

public int get_error_index () {
    return(errorIndex);
}


/**
     * Set error index.  Sets errorIndex field.
     */

public void set_error_index (int index) {
    errorIndex = index;
}


/**
     * Clear error index.  Sets errorIndex to 0.
     */

public void clear_error_index () {
    errorIndex = 0;
}


/**
 * <code>getCorrelatorValue</code> returns the value
 *  which identifies the correlator for this PDU.
 
@return the msgID

 */
public int getCorrelatorValue() {
  // For v3 the correlator is the msgID; send sets it equal to requestId.
  return msgID;
}


    // TEST



public static void main(String[] args){
	 int msgid = 3; int msgsize = 2096; int secmodel = 0; int reqid = 75;
	 Vector vb = new Vector();
	 OctetString engineid = new OctetString("ac");
	 OctetString contextengineid = new OctetString("deadbeef");
	 OctetString contextname = new OctetString("beef45");
	 //test only
	 try {
	     new SnmpV3PDU(msgid, msgsize, (byte)secmodel, reqid, engineid, contextengineid, contextname, vb);
	 } catch (Exception e){
	     e.printStackTrace();
	 }


     }// end main 
}
