package com.syrerio.snmp;

import com.syrerio.snmp.data.OctetString;

/**
 * The security state of a v3 session.
 */
class V3SessionInfo {

    /** The version recorded by the session's constructor. */
    int version;

    /** The agent's engine ID, learned by discovery; sent as contextEngineID. */
    OctetString engineID = new OctetString("");

    /** The context name sent in each scoped PDU. */
    OctetString contextName = new OctetString("");

    /** The msgSecurityModel sent in each message; 3 is the user-based model. */
    int msgSecurityModel;

    /** The msgFlags of the requests: the authentication and privacy bits. */
    byte msgFlags;

    /** The user, engine ID and timers that requests carry. */
    SnmpV3SecParams securityData;

    /** The session's notion of the agent's clock, brought forward by each authentic message. */
    SnmpV3Timers localTimers;

    /** Signs requests and checks answers; null without authentication. */
    SnmpV3Auth authEngine;

    /** Encrypts requests and decrypts answers; null without privacy. */
    SnmpV3Priv privEngine;
}
