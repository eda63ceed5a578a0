package BelraNia;

/**
 * A component that holds child components.
 */
interface Parent extends Component {
}
