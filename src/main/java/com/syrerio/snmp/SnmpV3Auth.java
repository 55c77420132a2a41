/*
 * Checks and produces keyed digests for SNMPv3 messages. The constructor picks an HMAC
 * implementation by protocol number, and that choice is then fixed. isMacOK recomputes the digest
 * over the whole message buffer with the MAC field zeroed and compares it with the received one.
 * The isAuthentic overloads add a time-window check after the MAC check, and generateMAC writes a
 * digest into outgoing security parameters.
 */
package com.syrerio.snmp;

import com.syrerio.snmp.data.Hex;

import java.security.MessageDigest;

class SnmpV3Auth {

      private static final String COPYRIGHT =
      "\nLicensed Materials - Property of Sample Systems\n\n5698-TKS\n\nCopyright Sample Systems 1999, 2001 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Systems.\n";

      private SnmpHmac hmac = null;
      private int authProto;

      /**
       * Protocol 1 selects MD5 and 2 selects SHA. Any other value throws, so hmac is never null
       * once an instance exists.
       */
      SnmpV3Auth(int proto) throws Exception {
           authProto = proto;
	   if (authProto == 1)          // MD5
	       hmac = new SnmpMD5Hmac();
	   else if (authProto == 2)     // SHA
	       hmac = new SnmpShaHmac();
	   else
	       throw new Exception ("Unknown Hmac passed!");
      }

      int getAuthProto() {
          return authProto;
      }

      /**
       * Returns false when the user is unknown, when there is no localized key for the message
       * engine id, or when either digest is null.
       */
      boolean isMacOK(SnmpV3SecParams securityParameters, SnmpMsgBuffer msgBuffer) {

	  User messageUser = securityParameters.getMessageUser();

	  if (messageUser == null)
	      return false;

	  SnmpKey localKey = messageUser.fetchAuthLKey(securityParameters.getMessageEngineId());

	  if (localKey == null) {
	      System.out.println ("SnmpV3Auth: LKey not found for " + Hex.toString(securityParameters.getMessageEngineId()));
	      return false;
	  }

 	  // The digest must be computed with the MAC bytes zeroed. Otherwise the received MAC would be
 	  // part of its own input and could not match. restoreMAC has to run before getMessageMAC, or
 	  // the comparison would be made against zeros.
 	  securityParameters.saveAndZeroMAC();
	  byte[] fresh = hmac.hmac(localKey.getValue(), msgBuffer.buf);

	  securityParameters.restoreMAC();
 	  byte[] original = securityParameters.getMessageMAC();

	  if (fresh == null || original == null)
	      return false;

	  // isEqual returns false when the lengths differ, and otherwise compares every byte.
	  return MessageDigest.isEqual(fresh, original);
      }


      /**
       * The MAC is checked first, so the timers are only looked at for messages that pass
       * authentication.
       */
      boolean isAuthentic(SnmpV3SecParams securityParameters, SnmpMsgBuffer msgBuffer) {


	  if (!(isMacOK(securityParameters, msgBuffer))) {
	       System.out.println("Got bad MAC");
		return false;
          }

	  // OK, the msg is Authentic.  Now check if the msg is valid
	  if (!(securityParameters.getMessageTimers().isInWindow())) {
                System.out.println("\"Stale\" msg " + securityParameters.getMessageTimers().toString());
		return false;
	  }

	  return true;
     }


      /**
       * Same as the two-argument form, except the window test is made against the caller's local
       * timers.
       */
      boolean isAuthentic(SnmpV3SecParams securityParameters, SnmpMsgBuffer msgBuffer, SnmpV3Timers localTimers) {


	  if (!(isMacOK(securityParameters, msgBuffer))) {
	       System.out.println("Got bad MAC");
		return false;
	  }

	  // OK, the msg is Authentic.  Now check if the msg timers are valid
	  if (!securityParameters.getMessageTimers().isInWindow(localTimers)) {
                System.out.println("\"Stale\" msg " + securityParameters.getMessageTimers().toString());
		return false;
	  }

	  return true;
     }


     /**
      * Throws when the user or its localized key for the engine id is missing. Otherwise the
      * digest of message.buf is stored through insertMAC.
      */
     void generateMAC (SnmpV3SecParams securityParameters,
				   SnmpMsgBuffer message) throws Exception {

	 User messageUser = securityParameters.getMessageUser();

	 if (messageUser == null) {
		 throw new Exception ("Unknown user ");
	 }

	 SnmpKey key = messageUser.fetchAuthLKey(
					securityParameters.getMessageEngineId());

	 if (key == null) {
		 throw new Exception ("No key for the engine ");
	 }

	 securityParameters.insertMAC(hmac.hmac(key.getValue(), message.buf));
     }

}
