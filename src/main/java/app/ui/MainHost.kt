package app.ui

/**
 * The activity that holds the main pages (MainActivity); the gallery keeps it while attached.
 */
interface MainHost
