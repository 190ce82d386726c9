package com.soldanor.cache;

/**
 * Interface supposed to be implemented by statistic accumulators to use the PerThreadStatistics wrapper.
 */
public interface StatisticsSource<StatisticsProvider> {
	/**
	 * Returning false makes PerThreadStatistics.refresh() drop the given per-thread accumulator.
	 */
	public boolean validate(StatisticsProvider other);
	
	public StatisticsProvider copy();
	
	public void report(String name);
}
