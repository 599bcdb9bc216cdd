/*
 * Constants shared by the socket protocol: the magic number sent first on a new socket, the bit
 * layout of the flag word, and the one-byte command and response codes.
 */
package com.kb.client_server;

public interface WireProtocol {
  final static int defaultPort = 44061;
  final static int magicNumber = 0xfeef1f00;
  final static String defaultHost = "localhost";

  /**
   * Flag word layout: bit 0 holds autocommit, bits 1-2 the isolation code, and bits 3 upward the
   * answer limit. Each mask gives the width of its field after shifting.
   */
  final static int flagsCommitOffset = 0;
  final static int flagsCommitMask = 1;
  final static int flagsIsolationOffset = 1;
  final static int flagsIsolationMask = 3;
  final static int flagsLimitOffset = 3;
  final static int flagsLimitMask = 0xffff;

  /**
   * Some response codes share values with command codes: OK matches OBJECT_QUERY and EXCEPTION
   * matches CLOSE. RemoteKBStub compares response codes only against bytes read back from the
   * server.
   */
  final static char CONNECT = 'A', OBJECT_QUERY = 'O',
      QUERY = 'Q',
      EXTENT = 'E',
      CREATE = 'C',
      COMMIT = 'T',
      ROLLBACK = 'R',
      INSERT = 'I',
      DELETE = 'D',
      CLOSE = 'X',
      STOP = 'S',
      LOCKS = 'L',
      NUMQUERIES = 'N',
      TERMINATE = 'Z',
      OK = 'O',
      EXCEPTION = 'X';
}
