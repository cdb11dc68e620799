// Injected after each page load; the pages' links call nativeMethod themselves, so there is nothing to add.
