/*
 * Sends a console line as a JSON TCP message, delegating to a writer keyed by the console-line
 * outbound op code.
 */
package tcp.tcpMessageWriter.administration

import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageWriter
import tcp.tcpMessageWriter.JsonMessageWriter

import utility.ConsoleLine

class ConsoleLineWriter(line: ConsoleLine) : TCPMessageWriter by JsonMessageWriter(ExternalOpCode.Out.CONSOLE_LINE.code, line)
