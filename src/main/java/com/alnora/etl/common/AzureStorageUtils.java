package com.alnora.etl.common;

/**
 * Handle of an Azure Storage account for the transmission job. The job only declares fields of
 * this type (its Azure transfer code is not part of the program), so no member is called.
 */
public class AzureStorageUtils {
}
