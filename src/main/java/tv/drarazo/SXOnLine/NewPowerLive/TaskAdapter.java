package tv.drarazo.SXOnLine.NewPowerLive;

/** 只写用到的回调时继承它 */
public abstract class TaskAdapter implements TaskListener {
}
