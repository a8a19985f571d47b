/*
 * Holds a source id, target id, level, offset and timestamp, all set at construction, plus three
 * int slots that start at Integer.MAX_VALUE. Callers read the values through getters, and
 * pendingCount is the only one that can be replaced later, through the int overload of
 * BoundaryCalculationWorker.
 */
package com.velvetec.location;

public final class BoundaryCalculationWorker
{
    private int sourceId;
    private int targetId;
    private int level;
    private int offset;
    private int bestDistance;
    private int pendingCount;
    private int lowestScore;
    private long timestamp;
    
    public BoundaryCalculationWorker(final int sourceId, final int targetId, final int level, final int offset, final long timestamp) {
        super();
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.level = level;
        this.offset = offset;
        // These three start at Integer.MAX_VALUE until set, so getMessage() returns that value for
        // pendingCount until the setter has run.
        this.bestDistance = Integer.MAX_VALUE;
        this.pendingCount = Integer.MAX_VALUE;
        this.lowestScore = Integer.MAX_VALUE;
        this.timestamp = timestamp;
    }
    
    public final long e1() {
        return this.timestamp;
    }
    
    public final int BuildConfig() {
        return this.sourceId;
    }
    
    public final int values() {
        return this.targetId;
    }
    
    public final int valueOf() {
        return this.level;
    }
    
    public final int BoundaryCalculationWorker() {
        return this.offset;
    }
    
    public final int BoundaryDownloadWorker() {
        return this.bestDistance;
    }
    
    public final int getMessage() {
        return this.pendingCount;
    }
    
    /**
     * Overload with an int parameter and void return; it differs from the getter of the same name
     * only in its signature.
     */
    public final void BoundaryCalculationWorker(final int pendingCount) {
        this.pendingCount = pendingCount;
    }
}
