package com.telvotra.android.vertical_s_bailongma.dlna.cling.model.types;

/** Stand-in for Cling's ServiceType: a service's namespace and type name. */
public class ServiceType {
    private final String mNamespace;
    private final String mType;

    public ServiceType(String namespace, String type) {
        mNamespace = namespace;
        mType = type;
    }

    /**
     * Compares namespace and type only; Cling's ServiceType also compares the version.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ServiceType && mNamespace.equals(((ServiceType) o).mNamespace)
                && mType.equals(((ServiceType) o).mType);
    }

    @Override
    public int hashCode() {
        return mNamespace.hashCode() * 31 + mType.hashCode();
    }
}
