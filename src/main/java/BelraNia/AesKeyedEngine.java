/*
 * Keyed block cipher over 8-byte blocks that holds three key schedules expanded from the key at
 * offsets 0, 8 and, only for a 24-byte key, 16; any other key length makes the third schedule the
 * same array as the first. Each block is passed to BlockRounds together with all three schedules.
 */
package BelraNia;

class AesKeyedEngine extends BlockCipherBase {
    private int[] firstSchedule;
    private int[] secondSchedule;
    private int[] thirdSchedule;

    AesKeyedEngine(byte[] key, byte[] iv, int padding, int mode, int feedback) {
        super(iv, 8, 8, padding, mode, feedback);
        this.firstSchedule = new int[32];
        this.secondSchedule = new int[32];
        this.thirdSchedule = new int[32];
        KeySchedule.expand(key, 0, this.firstSchedule);
        KeySchedule.expand(key, 8, this.secondSchedule);
        // a 16-byte key reuses the first schedule as the third
        if (key.length == 24) {
            this.thirdSchedule = new int[32];
            KeySchedule.expand(key, 16, this.thirdSchedule);
        } else {
            this.thirdSchedule = this.firstSchedule;
        }
        // Key and IV are both supplied at construction, so the base class is marked ready at once.
        this.keySet = true;
        this.ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception {
        BlockRounds.process(this.block, this.firstSchedule, this.secondSchedule, this.thirdSchedule);
    }
}
