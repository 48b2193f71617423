package net.mivorio.dev9576.app166775;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Item used by the {@link ActivityChooserModel} that encapsulates an
 * {@link android.content.pm.ResolveInfo} and a corresponding
 * weight that represents the popularity rank of the resolve info.
 */
public final class ResolveInfoWeight 
		implements Comparable<Object> {

	public final ResolveInfo resolveInfo;
	/**
	 * Only weight takes part in ordering, equality and hashing; resolveInfo is ignored.
	 */
	public float weight;
	final ActivityChooserModel owner;

	/**
	 * Constructs a new weighed resolve info.
	 * @param owner Instance of {@link ActivityChooserModel} that owns the resolve info.
	 * @param resolveInfo Resolve info in the corresponding Android system device.
	 */
	public ResolveInfoWeight(ActivityChooserModel owner, ResolveInfo resolveInfo) {
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}
	
	/**
	 * Compares against another {@link ResolveInfoWeight} so that
	 * items with a higher weight are ordered first.
	 */
	@Override
	public final int compareTo(Object another) {
		final ResolveInfoWeight resolveAnother = (ResolveInfoWeight) another;
		// For non-negative weights, the int bit patterns order like the values, e.g. 2.0f
		// (0x40000000) sits above 1.0f (0x3F800000); subtracting this from another puts heavier
		// items first.
		return Float.floatToIntBits(resolveAnother.weight) - Float.floatToIntBits(weight);
	}

    /**
     * Compares this instance with another.
     * @param object Object to be compared.
     * @return True iff the object is of the same class and has the same weight.
     */
	@Override
	public final boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		if (getClass() != object.getClass())
			return false;
		final ResolveInfoWeight other = (ResolveInfoWeight) object;
		if (Float.floatToIntBits(weight) != Float
				.floatToIntBits(other.weight))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode() {
		// Consistent with equals: equal weights give equal bits, and hence equal hashes.
		return 31 + Float.floatToIntBits(weight);
	}

    /**
     * Returns a string representation of the contents.
     * @return String representation of the contents.
     */
	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the exact binary value, e.g. 0.1f as 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
	}
	
}
