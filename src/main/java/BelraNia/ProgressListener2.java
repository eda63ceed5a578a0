/*
 * Callback receiving a long total and an int transferred count.
 */
package BelraNia;

interface ProgressListener2 {
    void onProgress(long totalBytes, int bytesTransferred);

}
