package com.solbetro.customtodoremindernotificationandalarm

/* Function that always returns false; one shared instance. */
class ReturnFalseLambda : () -> Boolean {
    /**
     * Stateless, so the single FALSE_SUPPLIER can be shared everywhere.
     */
    override fun invoke(): Boolean = false

    companion object {
        @JvmField
        val FALSE_SUPPLIER: ReturnFalseLambda = ReturnFalseLambda()
    }
}
