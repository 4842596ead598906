/*
 * Three severity levels attached to each log entry and counted by LogManager.
 */
package dev.duplicat.lumix.log;

public enum LogType {
    INFO,
    WARNING,
    ERROR
}
