// Stand-in for the phone's (DoJa) runtime: a failed connection (only the unused network code names it).
package com.nttdocomo.io;

import java.io.IOException;

public class ConnectionException extends IOException {
}
