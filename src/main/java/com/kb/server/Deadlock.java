/*
 * A LockUnavailable subtype with no members, so deadlock is told apart by type alone.
 */
package com.kb.server;

class Deadlock
    extends LockUnavailable {
}
