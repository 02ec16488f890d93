package bios.report.engine;

/**
 * Grants the creation of Node objects.
 */
interface NodeAccess {
}
