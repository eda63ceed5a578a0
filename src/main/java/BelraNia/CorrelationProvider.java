package BelraNia;

/**
 * A server that hands out the correlation ids of the requests its sessions run.
 */
interface CorrelationProvider {
  CorrelationIds getCorrelationIds();
}
