// Stand-in for SQLCipher (net.sqlcipher): the served AAR's native libraries are built for Android and don't load on this JVM.
package net.sqlcipher

/** The cursor SQLCipher's queries return; here the platform's own cursor. */
interface Cursor : android.database.Cursor
