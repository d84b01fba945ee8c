package vn.wellaren.model

/**
 * Picks the server: RetrofitService reads the base URL of each from its own string resource.
 */
enum class WellarenEnvironment {
    DEVELOPMENT,
    PRODUCTION
}
