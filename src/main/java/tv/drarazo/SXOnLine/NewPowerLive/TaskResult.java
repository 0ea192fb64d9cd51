/*
 * Result type of GenericTask work, with OK as its only value.
 */
package tv.drarazo.SXOnLine.NewPowerLive;

/** 后台任务的结果 */
public enum TaskResult {
	OK
}
