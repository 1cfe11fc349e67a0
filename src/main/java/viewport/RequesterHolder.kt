package viewport

internal object RequesterHolder {
    /**
     * The default supplied here is null, so readers must handle the case where no parent is
     * provided.
     */
    val provider = Y0.e_2.a<RelocationParent?> { null }
}
