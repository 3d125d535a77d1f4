// Stand-in for the maker's nama.upgrader library (not served): its module descriptor.
module nama.upgrader {
	exports com.alrito.upgrader;
}
