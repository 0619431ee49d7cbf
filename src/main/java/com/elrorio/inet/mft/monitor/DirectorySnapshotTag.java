package com.elrorio.inet.mft.monitor;

// Marker type for the package-visible PathComparator constructor.
class DirectorySnapshotTag {
}
