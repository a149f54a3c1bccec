package tcp.protocols

/**
 * A message to send: its writer, the reader of the app's answer, and whether the payload is encrypted
 * with the connection's key (false only in the handshake, before a key is agreed).
 */
class TCPMessageHandlerBuilder(val writer: TCPMessageWriter, val reader: TCPMessageReader, val isEncrypted: Boolean)
