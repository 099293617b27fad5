package me.welvelor.hummingbird.config.model;

import java.io.Serializable;

/**
 * When a set-up step was reached: the step (1 to 5) and the milliseconds since the run began, -1
 * while not reached. Kept in a failed set-up's log.
 */
public class StepTimeBean implements Serializable {
    /**
     * Fixed, so logs already stored can still be read after compatible field changes.
     */
    private static final long serialVersionUID = 4187405720861309183L;

    private int step;
    private long time;

    public StepTimeBean(int step, long time) {
        this.step = step;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /**
     * Set when the step is reached. It stays -1 otherwise.
     */
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "StepTimeBean{step=" + step + ", time=" + time + '}';
    }
}
